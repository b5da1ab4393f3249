package com.belrazo.mepsdk.internal.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.binderlist.DashboardFragment;

/**
 * The home screen when home is on for the org: it shows the dashboard.
 */
public class DashboardActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, new DashboardFragment(), DashboardFragment.TAG)
                    .commit();
        }
    }
}
