package com.belrazo.binder.ui.util;

/**
 * The app's package name, set when the SDK initializes.
 */
public class AppPackage {

    public static String packageName;
}
