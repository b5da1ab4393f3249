package com.belrazo.sdk.common;

import android.view.View;

/**
 * An action the host app handles in place of the SDK's own (a button tapped, with its data).
 */
public interface ActionListener<T> {
    void onAction(View view, T data);
}
