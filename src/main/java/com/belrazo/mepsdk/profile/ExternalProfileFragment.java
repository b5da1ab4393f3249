/*
 * Shows the profile that the presenter passes to showProfile and offers change password, QR code,
 * logout and edit actions. Back and edit go to a ProfileActionListener set by the host, logout
 * goes to the presenter, and password change and QR code open their own activities. The presenter
 * is built in the constructor, attached once every view is bound in onViewCreated, detached in
 * onDestroyView and stopped in onDestroy, so one presenter serves every view the fragment creates.
 * A successful password change comes back through onActivityResult and is reported with a
 * Snackbar.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.settings.FeatureFlags;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;

public class ExternalProfileFragment extends BaseFragment implements ExternalProfileContract.View {

    /**
     * Implemented by the host activity. The fragment holds at most one listener and skips the call
     * while none is set.
     */
    public interface ProfileActionListener {
        void onBackRequested();
        void onEditRequested();
    }

    private ImageView poweredByView;
    private MXCoverView coverView;
    private TextView nameView;
    private TextView titleView;
    private MXProfileDetailItemView emailView;
    private MXProfileDetailItemView phoneView;
    private View changePasswordView;
    private View qrCodeView;
    private View logoutView;
    private FloatingActionButton editButton;

    /**
     * Created in the constructor rather than in onCreate, so it exists before any lifecycle method
     * runs, and it lives until onDestroy stops it.
     */
    private ExternalProfileContract.Presenter presenter;
    /**
     * Null until setListener is called, and the back and edit actions do nothing while it is null.
     */
    private ProfileActionListener listener;

    public ExternalProfileFragment() {
        presenter = new ProfilePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_my_client_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an AppCompatActivity for this cast to succeed. The layout's toolbar
        // then becomes its action bar.
        AppCompatActivity toolbarActivity = (AppCompatActivity) getActivity();
        if (toolbarActivity != null) {
            toolbarActivity.setSupportActionBar((Toolbar) view.findViewById(R.id.ext_profile_toolbar));
            ActionBar actionBar = toolbarActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The options menu, and with it the home arrow handled in onOptionsItemSelected,
                // is requested only when an action bar exists.
                setHasOptionsMenu(true);
            }
        }

        coverView = (MXCoverView) view.findViewById(R.id.ext_profile_avatar);
        nameView = (TextView) view.findViewById(R.id.ext_profile_name);
        titleView = (TextView) view.findViewById(R.id.ext_profile_title);

        emailView = (MXProfileDetailItemView) view.findViewById(R.id.ext_profile_email);
        phoneView = (MXProfileDetailItemView) view.findViewById(R.id.ext_profile_phone);

        changePasswordView = view.findViewById(R.id.ext_profile_change_password);
        // The stored flag defaults to false. When it is true the change password row is hidden, so
        // SSO logins get no password option until resetSsoLogin clears it.
        boolean ssoLogin = (boolean) SharedPrefs.getPreference(getContext(), "tag_sso_login", false);
        changePasswordView.setVisibility(ssoLogin ? View.GONE : View.VISIBLE);
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create the Intent for changing password for external user
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                // Request code 1 must match the check in onActivityResult, which shows the success
                // message.
                startActivityForResult(intent, 1);
            }
        });

        qrCodeView = view.findViewById(R.id.ext_profile_qrcode);
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MyQRCodeActivity.createIntent(getContext());
                startActivity(intent);
            }
        });
        // The QR code row is shown only when the white-label feature flag is on.
        qrCodeView.setVisibility(FeatureFlags.getInstance().isWhiteLabel() ? View.VISIBLE : View.GONE);

        logoutView = view.findViewById(R.id.ext_profile_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log out through the presenter
                presenter.logout();
            }
        });

        editButton = (FloatingActionButton) view.findViewById(R.id.ext_profile_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditRequested();
                }
            }
        });
        // The powered-by logo is hidden whenever the logo-hidden flag is set.
        poweredByView = (ImageView) view.findViewById(R.id.powered_by_belrazo);
        poweredByView.setVisibility(
                FeatureFlags.getInstance().isLogoHidden() ? View.GONE : View.VISIBLE);

        // Attached last, after every view field is assigned, so any view callback made from attach
        // finds them set.
        presenter.attach(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attach in onViewCreated. The presenter itself stays alive until onDestroy
        // stops it.
        presenter.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (listener != null) {
                listener.onBackRequested();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK shows the Snackbar, so a cancelled password change
        // shows nothing. The Snackbar is anchored to the host's snackBarPlacement view, so the
        // host layout must contain it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Snackbar.make(getActivity().findViewById(R.id.snackBarPlacement),
                    R.string.Password_successfully_changed, Snackbar.LENGTH_LONG)
                    .setAction(R.string.Dismiss, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //do nothing
                        }
                    })
                    .show();
        }
    }

    @Override
    public void showProfile(OrgMember user) {
        CoverAvatars.showPeerCover(coverView, user, false);

        // Title and phone rows are set to GONE when their value is null or empty and made VISIBLE
        // again when a later call supplies one, so repeated calls leave no stale rows. The email
        // is set unconditionally.
        String title = user.getTitle();
        String phone = user.getPhoneNumber();

        nameView.setText(ContactNameFormatter.formatName(user));

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        emailView.setSubtitle(user.getEmail());

        if (TextUtils.isEmpty(phone)) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneView.setSubtitle(phone);
            phoneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the host, both when it creates this fragment and again after recreation, because
     * the listener is not restored with the fragment.
     */
    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void resetSsoLogin() {
        // Clears the flag read in onViewCreated, so the change password row reappears the next
        // time the view is created.
        SharedPrefs.putPreference(getContext(), "tag_sso_login", false);
    }

    @Override
    public void onStatusUpdate(OutOfOfficeStatus.Status status) {
        // Do nothing.
    }
}
