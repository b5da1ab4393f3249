package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

import java.util.List;

/**
 * The base of the app's activities: back presses the visible fragments may take, permission
 * requests, the progress and errors.
 */
public class BaseActivity extends AppCompatActivity implements BaseView, DialogCallback {

    /**
     * A fragment that may take the back press before its activity.
     */
    public interface OnBackPressedListener {
        /**
         * True when the fragment took the back press.
         */
        boolean onBackPressed();
    }

    protected View mRootView;
    protected final PermissionHelper mPermissionHelper = new PermissionHelper(this);

    /**
     * Offers the press to the visible fragments, the front one first, then goes back.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof OnBackPressedListener && f.isVisible()
                    && ((OnBackPressedListener) f).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showProgress() {
        ProgressHelper.showProgress(this);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss();
    }

    @Override
    public void showError(String message) {
        MXAlertDialog.showAlert(this, message, null);
    }

    /**
     * Shows the dialog over this activity; a CommonDialogFragment reports its clicks here.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        if (dialog != null && !isFinishing()) {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }
}
