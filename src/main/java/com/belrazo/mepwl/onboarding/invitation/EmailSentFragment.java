/*
 * Shows the address a confirmation email was sent to, lets the user pick a mail app, and can ask
 * the activity-shared onboarding view model to resend the email. The address comes from the
 * "email" argument set by the fragment that adds this one. Pressing the open-mail button stores
 * the list returned by KeyboardUtil.showMailAppChooser. A later context-menu selection uses the
 * item id as an index into that list and launches that app's package.
 */
package com.belrazo.mepwl.onboarding.invitation;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.util.Log;

import java.util.List;

public class EmailSentFragment extends Fragment implements View.OnClickListener {

    private Button openMailButton;
    private TextView emailText;
    private Button resendButton;

    private OnBoardingViewModel viewModel;
    /**
     * Stays null until the open-mail button has been pressed. Context-menu item ids are used as
     * positions in this list.
     */
    private List<ResolveInfo> mailApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment registers no status callback of its own, so a resend result is handled
        // only by whatever observes the view model's resend status.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);

        MepSessionManager.initCore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_sent, container, false);
        view.setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        openMailButton = (Button) view.findViewById(R.id.btn_open_mail_app);
        openMailButton.setOnClickListener(this);
        openMailButton.setTextColor(BrandingManager.getInstance().getPrimaryColor());

        emailText = (TextView) view.findViewById(R.id.tv_email);
        // getEmail returns null when the fragment was added without arguments.
        emailText.setText(getEmail());

        resendButton = (Button) view.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_mail_app:
                // The returned list is kept so onContextItemSelected can map the chosen menu item
                // back to an app.
                mailApps = KeyboardUtil.showMailAppChooser(getContext(), v, getEmail());
                break;
            case R.id.btn_resend:
                resendInvitation();
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // No chooser has been shown yet, so the selection is passed to the default handling.
        if (mailApps == null) {
            Log.w("EmailSentFragment", "onContextItemSelected: no mail app!");
            return super.onContextItemSelected(item);
        }

        try {
            // An item id outside the list's range throws here and is caught below.
            ResolveInfo appInfo = mailApps.get(item.getItemId());
            PackageManager manager = getActivity().getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(appInfo.activityInfo.packageName);
            if (i == null) {
                Log.i("EmailSentFragment", "APP not found!");
            }
            startActivity(i);

        } catch (Exception e) {
            // Any exception from the lookup or from starting the activity is printed and
            // swallowed. The method then still returns the default result.
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    private void resendInvitation() {
        // When offline, the resend is dropped silently, with no dialog.
        if (!KeyboardUtil.isNetworkConnected(getContext())) {
            return;
        }
        viewModel.resendConfirmationEmail(getEmail());
    }

    private String getEmail() {
        // Null arguments yield a null address rather than an exception.
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("email");
    }
}
