package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Puts fragments into containers of a layout and finds them there.
 */
public class FragmentUtil {

    /**
     * Adds the fragment, with the arguments when given, to the container under the tag.
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag, int containerId) {
        if (args != null) {
            fragment.setArguments(args);
        }
        fm.beginTransaction().add(containerId, fragment, tag).commit();
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        addFragment(fm, fragment, null, tag, containerId);
    }

    /**
     * The fragment in the container, or null.
     */
    public static Fragment findFragment(FragmentManager fm, int containerId) {
        return fm.findFragmentById(containerId);
    }
}
