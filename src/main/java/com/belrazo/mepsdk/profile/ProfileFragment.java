/*
 * Shows the signed-in user's own profile screen, with rows for details, presence, invitation
 * message, password change, QR code and logout. onCreate builds a ProfilePresenter, which reads
 * the current user from the profile interactor. onViewCreated binds every row and sets its
 * visibility from presence settings, the stored SSO flag and feature flags. Only then does it
 * attach the presenter, which at once calls showUser and starts presence so showPresence can
 * update the status text. onDestroyView detaches the presenter and onDestroy stops it.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.settings.FeatureFlags;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepListenerImpl;
import com.belrazo.mepsdk.MeetSdkConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileItemView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

/**
 * My Profile Screen
 *
 */
public class ProfileFragment extends BaseFragment implements ProfileContract.ProfileView {
    private static final String TAG = ProfileFragment.class.getSimpleName();
    private ProfileContract.ProfilePresenter presenter;
    private MXCoverView coverView;
    private TextView nameText;
    private TextView titleText;
    private MXPresenceTextView presenceText;
    private MXProfileItemView passwordItem;
    private View abstractGroup;
    private View logoutView;
    private MXProfileItemView qrCodeItem;
    private ImageView poweredByImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ProfilePresenter();
        presenter.onVoidResult(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coverView = (MXCoverView) view.findViewById(R.id.profile_avatar);
        nameText = (TextView) view.findViewById(R.id.profile_name);
        titleText = (TextView) view.findViewById(R.id.profile_title);
        abstractGroup = view.findViewById(R.id.profile_abstract_group);
        abstractGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for the same user object the presenter holds.
                Intent intent = ProfileDetailsActivity.createExternalIntent(getActivity(), presenter.getUser());
                startActivity(intent);
            }
        });

        // Sets up presence
        presenceText = (MXPresenceTextView) view.findViewById(R.id.profile_presence_status_text);
        View statusGroup = view.findViewById(R.id.profile_presence_status_group);
        OrgMember user = presenter.getUser();
        // The status row needs both the SDK presence switch and an internal current user; a null
        // user hides it.
        boolean showPresence = MeetSdkConfig.isPresenceEnabled() && user != null && user.isInternalUser();
        statusGroup.setVisibility(showPresence ? View.VISIBLE : View.GONE);
        statusGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditPresenceActivity.class);
                startActivity(intent);
            }
        });

        // Sets up invitation message
        View editInvitationMsgGroup = view.findViewById(R.id.profile_invitation_msg_group);
        editInvitationMsgGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.showFragment(getActivity(), EditInvitationMessageFragment.class, null);
            }
        });

        // Sets up Change Password
        passwordItem = (MXProfileItemView) view.findViewById(R.id.profile_change_password);
        // Password change is offered only for non-SSO sessions; the stored flag defaults to false,
        // so the row shows when the preference was never set.
        boolean ssoLogin = (boolean) SharedPrefs.getPreference(getContext(), "tag_sso_login", false);
        passwordItem.setVisibility(ssoLogin ? View.GONE : View.VISIBLE);
        passwordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                // Request code 1 is matched in onActivityResult to confirm a successful change.
                startActivityForResult(intent, 1);
            }
        });

        // Sets up QR Code
        qrCodeItem = (MXProfileItemView) view.findViewById(R.id.profile_qrcode);
        qrCodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MyQRCodeActivity.createIntent(getContext());
                startActivity(intent);
            }
        });
        // The QR code row shows only when FeatureFlags reports white label.
        qrCodeItem.setVisibility(FeatureFlags.getInstance().isWhiteLabel() ? View.VISIBLE : View.GONE);

        // Sets up Logout
        logoutView = view.findViewById(R.id.profile_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login action registered on the client listener takes over logout entirely;
                // only without one does the presenter unlink the session itself. The cast requires
                // the client listener to be a MepListenerImpl.
                ActionListener<Void> listener = ((MepListenerImpl)MepClient.getListener()).getLoginAction();
                if(listener != null) {
                    Log.i(TAG, "on logout button clicked: callback to 3rd party");
                    listener.onAction(logoutView, null);
                } else {
                    presenter.logout();
                }
            }
        });

        poweredByImage = (ImageView) view.findViewById(R.id.powered_by_belrazo);
        poweredByImage.setVisibility(FeatureFlags.getInstance().isLogoHidden() ? View.GONE : View.VISIBLE);

        // Attached last because attach calls showUser at once and starts the presence query, and
        // both write to the views bound above.
        presenter.attach(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detach here and stop in onDestroy follow the same teardown order as the presence
        // presenter.
        presenter.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.stop();
    }

    @Override
    public void showUser(OrgMember me) {
        CoverAvatars.showPeerCover(coverView, me, false);

        nameText.setText(ContactNameFormatter.format(me));
        String title = me.getTitle();
        // When the title is empty, the second line shows the email instead.
        if (TextUtils.isEmpty(title)) {
            titleText.setText(me.getEmail());
        } else {
            titleText.setText(title);
        }
    }

    @Override
    public void showPresence(OutOfOfficeStatus.Status info) {
        // Only the status and, when the status has a message, its title are shown here; this
        // screen has no out-of-office time rows.
        presenceText.setPresence(info.status, info.hasMessage ? info.title : null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the password screen shows the confirmation snackbar. Its
        // Dismiss action has an empty handler, so tapping it just closes the bar.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Snackbar.make(getActivity().findViewById(R.id.snackBarPlacement)
                    , R.string.Password_successfully_changed,
                    Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {

                }
            }).setAction(R.string.Dismiss, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    @Override
    public void resetSsoLogin() {
        // Called by the presenter after a successful logout, so the next screen shows the password
        // row again unless an SSO login sets the flag again.
        SharedPrefs.putPreference(getContext(), "tag_sso_login", false);
    }
}
