/*
 * Runs a two-step password change inside one container layout. A VerifyPasswordFragment collects
 * the current password; verifyListener then stacks a ChangePasswordFragment that carries that
 * password in its arguments, and that fragment's submit goes to the presenter created in onCreate.
 * The presenter answers through onPasswordChanged or onChangeError, which either finish with
 * RESULT_OK or show an alert. A back stack listener keeps only the two tagged fragments on screen,
 * and onCreate gives restored fragments their listeners again.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.UrlHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordContract.View {

    /**
     * The tags are the fragments' simple class names. The same values are used when adding, when
     * looking up after a restore and in shouldRemoveFromBackStack, so a change to one must reach
     * all of these uses.
     */
    private static final String passwordFragmentTag = ChangePasswordFragment.class.getSimpleName();
    private static final String verifyFragmentTag = VerifyPasswordFragment.class.getSimpleName();

    private ChangePasswordContract.Presenter presenter;

    private final VerifyPasswordFragment.Listener verifyListener = new VerifyPasswordFragment.Listener() {
        @Override
        public void onVerify(String password) {
            // A new change fragment is built on every verify. The password is stored under the key
            // "password", which ChangePasswordFragment reads back as the old password on submit.
            // Adding it to the back stack lets back return to the verify step.
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
            changePasswordFragment.setListener(changeListener);
            Bundle bundle = new Bundle();
            bundle.putString("password", password);
            changePasswordFragment.setArguments(bundle);
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_fragment, changePasswordFragment, passwordFragmentTag)
                .addToBackStack(null)
                .commit();
        }

        @Override
        public void onForgotPassword() {
            String url = UrlHelper.getUrl(8);
            ViewUtils2.openPage(ChangePasswordActivity.this, url, ForgotPasswordFragment.class.getName(), null, true);
        }

        @Override
        public void onBackClicked() {
            finish();
        }
    };

    private final ChangePasswordFragment.Listener changeListener = new ChangePasswordFragment.Listener() {
        @Override
        public void onSubmit(String old_password, String new_password) {
            if (presenter != null) {
                presenter.changePassword(old_password, new_password);
            }
        }

        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onRequestPasswordRules() {
            if (presenter != null) {
                presenter.loadPasswordRules(new ApiBase.Callback<PasswordPolicy>() {
                    @Override public void onCompleted(PasswordPolicy passwordPolicy) {
                        onPasswordRulesLoaded(passwordPolicy);
                    }

                    // The fragment is looked up by tag when the rules arrive instead of being
                    // captured earlier. If no fragment with that tag is found, the rules are
                    // discarded.
                    public void onPasswordRulesLoaded(PasswordPolicy rules) {
                        ChangePasswordFragment frag = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag(passwordFragmentTag);
                        if (frag != null) {
                            frag.setPasswordRules(rules);
                        }
                    }

                    @Override public void onError(int errorCode, String msg) {

                    }
                });
            }
        }
    };

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            // The manager's list is copied so entries can be removed while iterating, and the last
            // element is treated as the top fragment.
            List<Fragment> fragmentsToKeep = new ArrayList<>(fm.getFragments());
            // Keep only the verify and change password fragments.
            final Iterator<Fragment> iterator = fragmentsToKeep.iterator();
            while (iterator.hasNext()) {
                Fragment frag = iterator.next();
                if (shouldRemoveFromBackStack(frag.getTag())) {
                    iterator.remove();
                }
            }
            // For example, with verify and then change added, the kept list is [verify, change],
            // so change is attached and verify detached and only one screen shows. After popping
            // back, the list is [verify] and it is simply attached. An empty list leaves nothing
            // to show, so the activity finishes.
            int count = fragmentsToKeep.size();
            if (count == 0) {
                finish();
            } else {
                Fragment topFragment = fragmentsToKeep.get(count - 1);
                // Attach the top fragment and detach the second top fragment
                if (count > 1) {
                    FragmentTransaction transaction = fm.beginTransaction().attach(topFragment);
                    Fragment secondTopFragment = fragmentsToKeep.get(count - 2);
                    transaction.detach(secondTopFragment).commit();
                } else {
                    fm.beginTransaction().attach(topFragment).commit();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_change_password);

        // initialize takes Void data, so null is passed. The view must be attached before any
        // changePassword call because the presenter uses it directly.
        presenter = new PasswordPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(this);

        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(backStackListener);
        // An empty container means a fresh start rather than a restore, so the verify step is
        // added as the first back stack entry.
        if (fm.findFragmentById(R.id.layout_fragment) == null) {
            VerifyPasswordFragment verifyPasswordFragment = new VerifyPasswordFragment();
            verifyPasswordFragment.setListener(verifyListener);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, verifyPasswordFragment, verifyFragmentTag)
                    .addToBackStack(null)
                    .commit();
        } else {
            // A restored activity gets its fragments back without their listeners.
            Fragment verify = fm.findFragmentByTag(verifyFragmentTag);
            if (verify instanceof VerifyPasswordFragment) {
                ((VerifyPasswordFragment) verify).setListener(verifyListener);
            }
            Fragment change = fm.findFragmentByTag(passwordFragmentTag);
            if (change instanceof ChangePasswordFragment) {
                ((ChangePasswordFragment) change).setListener(changeListener);
            }
        }

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // One entry means only the verify step is on the back stack, and popping it would empty
        // the container, so the activity finishes instead. With two entries, the pop returns from
        // the change step to verify.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final FragmentManager fm = getSupportFragmentManager();
        // The listener is registered in every onCreate, so it is removed here to keep it from
        // outliving this instance.
        fm.removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onPasswordChanged() {
        // The keyboard is hidden through the content view's window token before finishing, and
        // RESULT_OK tells the caller that the change succeeded.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = findViewById(android.R.id.content);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onChangeError(int errorCode, String error) {
        com.belrazo.util.Log.d(passwordFragmentTag, "showAlert(), errorCode: {}, message: {}", errorCode, error);
        // Code 400 shows a fixed mismatch alert built from local strings. Any other code except
        // 3000 shows the server's message through showError.
        if (errorCode == 400) {
            showAlertDialog(getString(R.string.Failed),
                    getString(R.string.Failed_Password_Not_Match));
        } else if (errorCode == 3000) {
           // Error code 3000 is handled the same as a successful change.
           onPasswordChanged();
        } else {
            showError(error);
        }
    }

    static String getPasswordFragmentTag() {
        return passwordFragmentTag;
    }

    /**
     * Returns true for every tag other than the two password tags, including null for fragments
     * added without a tag, so the back stack listener leaves those fragments out.
     */
    private static boolean shouldRemoveFromBackStack(String nameTag) {
        if (passwordFragmentTag.equals(nameTag)) {
            return false;
        } else if (verifyFragmentTag.equals(nameTag)) {
            return false;
        } else {
            return true;
        }
    }

    private void showAlertDialog(String title, String msg) {
        MXAlertDialog.showAlert(AppConfig.getCurrentContext(), title, msg,
                R.string.OK, null);
    }
}
