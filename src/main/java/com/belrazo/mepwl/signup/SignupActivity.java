/*
 * Hosts the signup screen. It makes the toolbar the action bar and passes the intent's qr_token
 * extra into a SignupFragment's arguments. It also routes the toolbar's navigation click through
 * the fragment, so the fragment can step back within its own flow before the activity itself backs
 * out.
 */
package com.belrazo.mepwl.signup;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.belrazo.mepwl.R;

public class SignupActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private SignupFragment signupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wl_activity_signup);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow pops the activity only when the fragment reports its first step; at any
        // other step handleBackPressed has already moved the flow or ignored the press.
        toolbar.setNavigationOnClickListener(view -> {
            if(signupFragment!= null) {
                if(signupFragment.handleBackPressed()) {
                    SignupActivity.this.onBackPressed();
                }
            }
        });
        String qrToken = null;
        if (getIntent() != null) {
            qrToken = getIntent().getStringExtra("qr_token");
        }

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the existing fragment with
        // its original arguments, so a new one is built and added only on first launch.
        signupFragment = (SignupFragment) fm.findFragmentById(R.id.fragment_signup);

        if (signupFragment == null) {
            signupFragment = new SignupFragment();
            Bundle bundle = new Bundle();
            bundle.putString("qr_token", qrToken);
            signupFragment.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_signup, signupFragment);
            ft.commit();
        }
    }
}
