package com.belrazo.binder.ui.plugin.adapter.impl;

import com.belrazo.binder.ui.page.PageManager;

/**
 * The SDK's own answer to the UI library's page hook; its screens open through
 * {@link com.belrazo.binder.ui.common.Navigator}.
 */
public class PageCallbackImpl implements PageManager.PageCallback {
}
