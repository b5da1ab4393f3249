package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up the action bar a screen shows (see BaseFragment.getActionBarConfig).
 */
public interface ActionBarConfig {

    void configure(ActionBarView actionBar);
}
