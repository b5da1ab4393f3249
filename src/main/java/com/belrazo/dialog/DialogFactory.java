package com.belrazo.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Makes the builders of the app's alert dialogs; AppConfig holds the one in use.
 */
public class DialogFactory {

    public AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
