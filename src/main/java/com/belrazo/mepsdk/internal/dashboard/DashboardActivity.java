package com.belrazo.mepsdk.internal.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.binderlist.DashboardFragment;

/**
 * The main window when the org turns home on: the dashboard ({@link DashboardFragment}) in the
 * container, where the screens it opens stack on top.
 */
public class DashboardActivity extends MXStackActivity {

    public static Intent newIntent(Context context) {
        Intent intent = MXStackActivity.createIntent(context, DashboardActivity.class,
                DashboardFragment.class.getName(), null, DashboardFragment.TAG);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
