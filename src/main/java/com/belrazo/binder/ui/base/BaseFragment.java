package com.belrazo.binder.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

/**
 * The base of the app's fragments: its presenter and root view, dialogs and their clicks, the
 * progress, permission requests, a list view's clicks and the action bar.
 *
 * @param <P> the presenter
 */
public class BaseFragment<P> extends Fragment implements DialogCallback, BaseView {

    protected P presenter;
    protected View mRootView;
    protected final PermissionHelper mPermissionHelper = new PermissionHelper(this);

    /**
     * The screen's action bar, or null for none. It is applied once the view exists, to the
     * fragment's own ActionBarView (id action_bar) or else to its activity's, which it then shows;
     * the action bar's button clicks go to the fragment when it is a View.OnClickListener.
     *
     * @param landscape whether the screen is in landscape
     */
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    BaseFragment.this.onItemClick(listView, v, position, id);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyActionBar();
    }

    private void applyActionBar() {
        View own = getView() == null ? null : getView().findViewById(R.id.action_bar);
        View host = getActivity() == null ? null : getActivity().findViewById(R.id.action_bar);
        ActionBarView actionBar = (ActionBarView) (own instanceof ActionBarView ? own
                : host instanceof ActionBarView ? host : null);
        if (actionBar == null) {
            return;
        }
        ActionBarConfig config = getActionBarConfig(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (config == null) {
            if (actionBar != own) {
                actionBar.setVisibility(View.GONE);
            }
            return;
        }
        actionBar.setVisibility(View.VISIBLE);
        if (this instanceof View.OnClickListener) {
            actionBar.setOnClickListener((View.OnClickListener) this);
        }
        config.configure(actionBar);
    }

    /**
     * The fragment's list view (id android.R.id.list), or null.
     */
    public ListView getListView() {
        View view = getView() != null ? getView() : mRootView;
        View list = view == null ? null : view.findViewById(android.R.id.list);
        return list instanceof ListView ? (ListView) list : null;
    }

    /**
     * A click on an item of {@link #getListView()}.
     */
    public void onItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Shows the dialog over this fragment; a CommonDialogFragment reports its clicks here.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        showDialog(this, dialog, tag);
    }

    /**
     * Shows the dialog over the target fragment, once it is added; a CommonDialogFragment reports
     * its clicks to the target.
     */
    static void showDialog(Fragment target, DialogFragment dialog, String tag) {
        if (dialog == null || !target.isAdded() || target.getFragmentManager() == null) {
            return;
        }
        dialog.setTargetFragment(target, 0);
        dialog.show(target.getFragmentManager(), tag);
    }

    @Override
    public void showProgress() {
        ProgressHelper.showProgress(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss();
    }

    @Override
    public void showError(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MXAlertDialog.showAlert(activity, message, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
