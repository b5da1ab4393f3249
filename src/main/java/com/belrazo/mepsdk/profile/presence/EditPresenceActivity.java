/*
 * Runs the presence editing flow as a stack of fragments in one container. Each fragment reports
 * user actions to a listener the activity supplies, and those listeners push the next screen or go
 * back. push hides the current top fragment and adds the new one on the back stack, and
 * onBackPressed pops that stack, finishing the activity only when the status picker is the last
 * screen left.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.mepsdk.R;

/**
 * Hosts the presence screens in R.id.layout_fragment: the status picker first, then the status
 * message, out-of-office and out-of-office message editors on the back stack.
 */
public class EditPresenceActivity extends BaseActivity {

    /**
     * Back from the status picker finishes the activity at once, whatever is on the back stack.
     */
    private final EditPresenceFragment.EditPresenceListener presenceListener = new EditPresenceFragment.EditPresenceListener() {
        @Override
        public void onAddClicked() {
            push(EditStatusMessageFragment.newInstance(null));
        }

        @Override
        public void onEditClicked(PresenceStatus st) {
            push(EditStatusMessageFragment.newInstance(st));
        }

        @Override
        public void onOooClicked() {
            push(new EditOooFragment());
        }

        @Override
        public void onBackClicked() {
            finish();
        }
    };

    /**
     * onClose goes through onBackPressed, so closing the out-of-office editor pops it and shows
     * the hidden picker again.
     */
    private final EditOooFragment.Listener oooListener = new EditOooFragment.Listener() {
        @Override
        public void onClose() {
            onBackPressed();
        }

        @Override
        public void onEdit(OooMessageItem message) {
            push(EditOooMessageFragment.newInstance(message));
        }

        @Override
        public void onAdd() {
            push(EditOooMessageFragment.newInstance(null));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_edit_presence);
        // After recreation the fragment manager restores the picker by itself; adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, new EditPresenceFragment())
                    .commit();
        }
    }

    /** Each screen gets its listener here, also when it is restored after recreation. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The status message and out-of-office message editors close through onBackPressed, which
        // pops them off the stack.
        if (fragment instanceof EditPresenceFragment) {
            ((EditPresenceFragment) fragment).setListener(presenceListener);
        } else if (fragment instanceof EditStatusMessageFragment) {
            ((EditStatusMessageFragment) fragment).setListener(this::onBackPressed);
        } else if (fragment instanceof EditOooFragment) {
            ((EditOooFragment) fragment).setListener(oooListener);
        } else if (fragment instanceof EditOooMessageFragment) {
            ((EditOooMessageFragment) fragment).setListener(this::onBackPressed);
        }
    }

    @Override
    public void onBackPressed() {
        // Popping also undoes push's hide, so the screen below is shown again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** The screen below is hidden, not destroyed, so what it shows stays as the user left it. */
    private void push(Fragment fragment) {
        // findFragmentById gives the fragment most recently added to the container, which is the
        // one on screen.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.layout_fragment, fragment).addToBackStack(null).commit();
    }
}
