package com.belrazo.binder.ui.base;

/**
 * Lets a screen take a back press before its activity does.
 */
public interface BackPressHandler {

    interface Callback {
        /**
         * Drops what the screen is about to open; true when that took the back press.
         */
        boolean clearPendingTodo();
    }
}
