/*
 * Collects an email address and asks the activity-shared onboarding view model to resend the
 * confirmation email to it. The send button is enabled only while the field's text passes
 * StringUtils.isEmail. A send is refused with a generic error dialog when the request client is
 * not connected. The fragment watches the view model's resend status from onCreate until
 * onDestroy: SUCCESS pushes the email-sent screen with the typed address, and FAILURE shows the
 * same error dialog.
 */
package com.belrazo.mepwl.onboarding.invitation;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.isdk.Sdk;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.util.Log;

public class ConfirmInvitationFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from the host activity's ViewModelProviders, so every fragment of that activity that
     * asks for OnBoardingViewModel shares this instance and its status fields.
     */
    private OnBoardingViewModel viewModel;

    private EditText emailField;
    private Button sendLinkButton;

    /**
     * One callback instance is added in onCreate and removed in onDestroy, so it stays attached
     * while the view is torn down and rebuilt. Status values other than SUCCESS and FAILURE leave
     * the screen unchanged.
     */
    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // A successful resend opens the sent screen; a failed one shows the error.
            if (observable == viewModel.getResendStatus()) {
                OnBoardingViewModel.RequestStatus status = viewModel.getResendStatus().get();
                if (status == OnBoardingViewModel.RequestStatus.SUCCESS) {
                    showEmailSentFragment();
                } else if (status == OnBoardingViewModel.RequestStatus.FAILURE) {
                    showError();
                }
            }
        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every edit, deletions included, so the button always reflects the whole
            // current text rather than the last typed character.
            updateSendLinkEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity scope matters here because EmailSentFragment triggers resends through the same
        // view model, and their status reaches this callback.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getResendStatus().addOnPropertyChangedCallback(propertyCallback);

        MepSessionManager.initCore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_invitation, container, false);
        view.setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendLinkButton = (Button) view.findViewById(R.id.btn_send_link);
        sendLinkButton.setOnClickListener(this);
        // Starts disabled, so an empty field can never send; only the watcher turns it on.
        sendLinkButton.setEnabled(false);

        emailField = (EditText) view.findViewById(R.id.et_email);
        emailField.addTextChangedListener(emailWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.getResendStatus().removeOnPropertyChangedCallback(propertyCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_link:
                KeyboardUtil.hideKeyboard(getContext(), emailField);
                sendInvitation();
                break;
        }
    }

    /**
     * Re-checks the full text each time. Clearing the field therefore disables the button again.
     */
    private void updateSendLinkEnabled() {
        String email = emailField.getText().toString();
        sendLinkButton.setEnabled(StringUtils.isEmail(email));
    }

    private void sendInvitation() {
        KeyboardUtil.hideKeyboard(getContext(), emailField);
        // Without a connection the request is never handed to the view model, and the same dialog
        // used for a failed resend is shown.
        if (BoardRequestClient.getInstance().getConnectionState() != Sdk.ConnectionState.CONNECTED) {
            showError();
            return;
        }
        // The result arrives later through the resend status observable, which propertyCallback
        // handles.
        viewModel.resendConfirmationEmail(emailField.getText().toString());
    }

    private void showEmailSentFragment() {
        FragmentManager fm = getFragmentManager();
        // The tag lookup keeps a repeated SUCCESS notification from stacking a second email-sent
        // screen on top of the first.
        if (fm.findFragmentByTag("email_sent_fragment") == null) {
            Fragment fragment = new EmailSentFragment();
            Bundle arguments = new Bundle();
            // EmailSentFragment reads this "email" argument back in its getEmail method.
            arguments.putString("email", emailField.getText().toString());
            fragment.setArguments(arguments);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, fragment, "email_sent_fragment");
            // Adding to the back stack lets Back pop the sent screen and return here.
            ft.addToBackStack(null);
            // The status callback can fire after the activity has saved its state. A plain commit
            // would throw in that case, while this one proceeds and risks losing the transaction
            // on restore.
            ft.commitAllowingStateLoss();
        } else {
            Log.i("ConfirmInvitationFragment", "showEmailSentFragment: already attached");
        }
    }

    private void showError() {
        // The OK action is an empty lambda, so pressing OK runs nothing beyond the dialog's own
        // handling.
        MXAlertDialog.show(getContext(), getString(R.string.Something_went_wrong_Please_try_again),
                R.string.OK, () -> {
        });
    }
}
