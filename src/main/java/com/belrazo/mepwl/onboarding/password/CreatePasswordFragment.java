/*
 * Lets an invited user choose a password and register, then moves on to the profile screen. Once
 * the view exists, ConnectionHelper runs SubmitPasswordTask when connected, which asks the
 * activity-shared view model for the user profile and policy URL. When the profile arrives, its
 * rules go to MXPasswordView, and that view's verify callbacks turn the create button on and off.
 * Create registers at once when there is no policy URL, or first shows TermsDialogFragment and
 * registers on agree. The register status drives the progress indicator and, on SUCCESS, pushes
 * CustomProfileFragment.
 */
package com.belrazo.mepwl.onboarding.password;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.mepsdk.widget.MXPasswordView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.util.ConnectionHelper;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.mepsdk.domain.BasePresenter;
import com.belrazo.util.Log;

import java.net.URL;

public class CreatePasswordFragment extends Fragment
        implements View.OnClickListener, BaseActivity.OnBackPressedListener,
        MXPasswordView.OnPasswordVerifyListener,
        ConnectionHelper.ConnectionCallback, TermsDialogFragment.TermsDialogListener {
    private static final String TAG = "CreatePass";

    private OnBoardingViewModel viewModel;
    private MXPasswordView passwordView;
    private Button createButton;

    /**
     * Created in onViewCreated and handed to tryController. tryController itself is built in
     * onCreate with this fragment as its callback and is cancelled in onDestroy.
     */
    private SubmitPasswordTask submitTask;
    private ConnectionHelper tryController;

    /**
     * One callback is attached to two observables, and the identity checks tell them apart.
     */
    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (observable == viewModel.getRegisterStatus()) {
                onCreateStateChanged();
            } else if (observable == viewModel.getUserProfile()) {
                // The progress shown by onPreTry while the task ran is hidden when the profile
                // arrives.
                ProgressHelper.hideProgress();
                updatePasswordRules();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MepSessionManager.initCore();

        // After recreation the child fragment manager may restore the dialog, but its listener
        // field is not restored with it. Reattaching here keeps the dialog's buttons working.
        TermsDialogFragment dlg = (TermsDialogFragment) getChildFragmentManager().findFragmentByTag("dlg_terms");
        if (dlg != null) {
            dlg.setListener(this);
        }

        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getRegisterStatus().addOnPropertyChangedCallback(propertyCallback);
        viewModel.getUserProfile().addOnPropertyChangedCallback(propertyCallback);

        // Passes this fragment as the ConnectionCallback that receives the onPreTry,
        // onTryCancelled and onPostTry calls.
        tryController = new ConnectionHelper(this, 10);
    }

    @Override
    public void onPreTry() {
        Log.i(TAG, "onPreTry: ");
        // The progress shown here is hidden by onTryCancelled, by onPostTry or by the profile
        // update.
        ProgressHelper.showProgress(getContext());
    }

    @Override
    public void onTryCancelled() {
        Log.i(TAG, "onTryCancelled: ");
        ProgressHelper.hideProgress();
    }

    @Override
    public void onPostTry(boolean success) {
        Log.i(TAG, "onPostTry: success={}", success);
        ProgressHelper.hideProgress();
        // A failed attempt hides the progress and shows the generic error dialog.
        if (!success) {
            showError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_pass, container, false);
        view.setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        createButton = (Button) view.findViewById(R.id.btn_create);
        createButton.setOnClickListener(this);
        // Stays disabled until MXPasswordView reports a valid password through onPasswordValid.
        createButton.setEnabled(false);

        passwordView = (MXPasswordView) view.findViewById(R.id.password_view);
        passwordView.setOnPasswordVerifyListener(this);

        submitTask = new SubmitPasswordTask();
        // Starts the profile and policy fetches once connected. The task ignores the null
        // parameter.
        tryController.runWhenConnected(submitTask, null);
    }

    @Override
    public void onDestroy() {
        // The helper is cancelled before the callbacks are removed, so no pending attempt reports
        // back to a destroyed fragment.
        tryController.cancel();
        viewModel.getRegisterStatus().removeOnPropertyChangedCallback(propertyCallback);
        viewModel.getUserProfile().removeOnPropertyChangedCallback(propertyCallback);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBack: ");
        // Leaving this screen with Back drops the stored "register_uri" preference. The method
        // then returns false.
        SharedPrefs.removePreference(getContext(), "register_uri");
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                performCreate();
                break;
        }
    }

    @Override
    public void onViewPolicies() {
        URL url = viewModel.getPolicyUrl().get();
        ViewUtils2.openUrl(getContext(), url);
    }

    @Override
    public void onAgree() {
        createAccount();
    }

    private void performCreate() {
        KeyboardUtil.hideKeyboard(getContext(), passwordView);
        // Offline, neither the terms dialog nor registration is attempted.
        if (BoardRequestClient.getInstance().getConnectionState() != Sdk.ConnectionState.CONNECTED) {
            showError();
            return;
        }
        URL url = viewModel.getPolicyUrl().get();
        Log.i(TAG, "performCreate: policyUrl={}", url);
        // A null policy URL means there are no terms to accept, so registration starts right away.
        if (url == null) {
            createAccount();
        } else {
            showTermsDialog();
        }
    }

    @Override
    public void onPasswordValid() {
        // The null checks cover verify callbacks that arrive when the button has not been set.
        if (createButton != null) {
            createButton.setEnabled(true);
        }
    }

    @Override
    public void onPasswordInvalid() {
        if (createButton != null) {
            createButton.setEnabled(false);
        }
    }

    /**
     * Passes null to the BasePresenter constructor. execute only starts the fetches; their results
     * come back through the view model's observables.
     */
    private class SubmitPasswordTask extends BasePresenter<Void, Void> {

        public SubmitPasswordTask() {
            super(null);
        }

        @Override
        public void execute(Void param) {
            if (viewModel != null) {
                viewModel.fetchUserProfile();
                viewModel.fetchPolicyUrl();
            }
        }
    }

    private void showTermsDialog() {
        TermsDialogFragment dialog = new TermsDialogFragment();
        dialog.setListener(this);
        // The tag must match the lookup in onCreate, which reattaches the listener after
        // recreation.
        dialog.show(getChildFragmentManager(), "dlg_terms");
    }

    private void createAccount() {
        if (viewModel != null) {
            // The email and token are held by the view model, and only the password comes from
            // this screen.
            viewModel.registerWithInvitation(viewModel.getEmail(), passwordView.getPassword(), viewModel.getToken());
        }
    }

    private void onCreateStateChanged() {
        OnBoardingViewModel.RequestStatus state = viewModel.getRegisterStatus().get();
        // INIT shows progress and any other state hides it. Only SUCCESS navigates; FAILURE just
        // hides the progress, with no dialog.
        if (state == OnBoardingViewModel.RequestStatus.INIT) {
            ProgressHelper.showProgress(getContext(), false);
        } else {
            ProgressHelper.hideProgress();
            if (state == OnBoardingViewModel.RequestStatus.SUCCESS) {
                showProfileFragment();
            }
        }
    }

    private void updatePasswordRules() {
        if (passwordView != null) {
            // The profile value is cast to PasswordPolicy, so anything else stored there throws
            // ClassCastException.
            passwordView.setPasswordRuleVos((PasswordPolicy) viewModel.getUserProfile().get());
        }
    }

    private void showProfileFragment() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = new CustomProfileFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, fragment, "CustomProfileFragment");
        ft.addToBackStack(null);
        // Reached from the register status callback, which may fire after state is saved. Allowing
        // state loss avoids the exception a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    private void showError() {
        MXAlertDialog.show(getContext(), getString(R.string.Something_went_wrong_Please_try_again),
                R.string.OK, () -> {
        });
    }
}
