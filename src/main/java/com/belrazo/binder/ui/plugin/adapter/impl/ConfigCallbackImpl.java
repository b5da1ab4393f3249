package com.belrazo.binder.ui.plugin.adapter.impl;

import com.belrazo.binder.ui.app.AppConfig;

/**
 * The SDK's own answer to the UI library's configuration hook; the library asks it nothing beyond
 * what {@link AppConfig} holds.
 */
public class ConfigCallbackImpl implements AppConfig.ConfigCallback {
}
