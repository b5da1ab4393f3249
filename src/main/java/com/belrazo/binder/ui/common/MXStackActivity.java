package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

/**
 * The container activity: it hosts a stack of fragments under an action bar, starting with the
 * fragment class its intent names (see ViewUtils2.showFragment); back pops the stack, then
 * closes. The action bar shows when the fragment on top asks for it.
 */
public class MXStackActivity extends BaseActivity {

    static final String EXTRA_FRAGMENT_CLASS = "mx_fragment_class";
    static final String EXTRA_FRAGMENT_ARGS = "mx_fragment_args";
    static final String EXTRA_FRAGMENT_TAG = "mx_fragment_tag";

    /**
     * An intent for the container activity hosting a new instance of the fragment class with
     * these arguments, under the tag.
     */
    public static Intent createIntent(Context context, Class<?> activityClass, String fragmentClass,
                                      Bundle args, String tag) {
        Intent intent = new Intent(context, activityClass != null ? activityClass : MXStackActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass);
        intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        intent.putExtra(EXTRA_FRAGMENT_TAG, tag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mx_stack);
        mRootView = findViewById(R.id.stack_root);
        ActionBarView actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_left_text) {
                    onBackPressed();
                }
            }
        });
        if (shouldShowBackButton()) {
            actionBar.showBackButton();
        }
        initContent(savedInstanceState);
    }

    /**
     * Whether the action bar starts with a back button.
     */
    protected boolean shouldShowBackButton() {
        return false;
    }

    /**
     * Puts the first fragment on the stack: the one the intent names, on a first start; after a
     * restart the stack is restored.
     */
    protected void initContent(Bundle savedInstanceState) {
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (savedInstanceState == null && fragmentClass != null) {
            Fragment fragment = Fragment.instantiate(this, fragmentClass,
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            push(fragment, getIntent().getStringExtra(EXTRA_FRAGMENT_TAG));
        }
    }

    /**
     * Shows the fragment on top of the stack; back returns to the one below.
     */
    public void push(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().replace(R.id.stack_container, fragment, tag);
        if (fm.findFragmentById(R.id.stack_container) != null) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
}
