/*
 * Shows one contact's profile: avatar, name, display ID, title and company, presence, email and
 * phone rows, chat and call actions, and a shared-conversations entry. newInstance packs the
 * contact and two hide flags into arguments, and onCreate restores them and builds a
 * PresencePresenter and a ChatMeetHelper for that contact. onViewCreated binds every view before
 * starting either one, since their callbacks write to those views. Presence arrives in
 * showPresence, contact data in onUserUpdated and relations in showRelations. Up, edit and
 * shared-conversation taps go to the host through ProfileDetailListener.
 */
package com.belrazo.mepsdk.profile;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.util.permission.PermissionCallback;
import com.belrazo.binder.ui.vo.ContactVO;
import com.belrazo.binder.ui.vo.UserVO;
import com.belrazo.mepsdk.MeetSdkConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.contacts.ChatMeetHelper;
import com.belrazo.mepsdk.profile.presence.PresenceFormatter;
import com.belrazo.mepsdk.util.PermissionUtils;
import com.belrazo.mepsdk.util.PresenceUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * A fragment to display user detail profile.
 *
 */
public class ProfileDetailFragment extends BaseFragment implements View.OnClickListener,
        PresenceContract.View, UserProfileContract.UserProfileView {
    private static final String TAG = ProfileDetailFragment.class.getSimpleName();
    /**
     * Argument keys; the user entry holds a Parceler-wrapped ContactVO or UserVO, chosen by
     * newInstance and unwrapped by the same type test in onCreate.
     */
    private static final String KEY_USER = "user";                                  // Contact
    private static final String KEY_HIDE_CHAT_MEET = "hide_chat_meet";              // Boolean
    private static final String KEY_HIDE_EDIT_BUTTON = "hide_edit_button";          // Boolean
    private PresenceContract.Presenter presenter;
    private MXCoverView coverView;
    private TextView nameText;
    private TextView displayIdText;
    private Group internalGroup;
    private Group externalGroup;
    private TextView titleText;
    private TextView companyText;
    private MXPresenceTextView presenceText;
    private View presenceGroup;
    private View presenceMsgGroup;
    private View miscCallGroup;
    private TextView oooTimeText;
    private TextView presenceMsgText;
    private TextView callText;
    private TextView chatText;
    private View sharedConversationsView;
    private TextView sharedCountText;
    private MXProfileDetailItemView emailItem;
    private MXProfileDetailItemView phoneItem;
    private MXProfileDetailItemView phoneExtItem;
    private FloatingActionButton editButton;
    /**
     * Set by the host through setListener; every use is null-checked, so these taps do nothing
     * until a listener is set.
     */
    private ProfileDetailListener listener;
    private Contact user;
    /**
     * Read once from arguments in onCreate. hideChatMeet suppresses the chat/call row and the
     * navigate-up after a relation is deleted. hideEditButton suppresses the edit button on one's
     * own profile.
     */
    private boolean hideChatMeet;
    private boolean hideEditButton;
    private ChatMeetHelper chatMeetHelper;

    /**
     * ContactMember is tested first so members are stored as ContactVO and keep their member data;
     * any other contact is stored as a UserVO.
     */
    static ProfileDetailFragment newInstance(Contact user, boolean hideChatMeet, boolean hideEditButton) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();

        Bundle bundle = new Bundle();
        if (user instanceof ContactMember) {
            bundle.putParcelable(KEY_USER, Parcels.wrap(ContactVO.from((ContactMember) user)));
        } else {
            bundle.putParcelable(KEY_USER, Parcels.wrap(UserVO.from(user)));
        }

        bundle.putBoolean(KEY_HIDE_CHAT_MEET, hideChatMeet);

        bundle.putBoolean(KEY_HIDE_EDIT_BUTTON, hideEditButton);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user is recovered by checking which wrapper type newInstance stored; both hide flags
        // default to false when the keys are absent.
        Bundle args = getArguments();
        if (args != null) {
            Object userObj = Parcels.unwrap(args.getParcelable(KEY_USER));
            if (userObj != null) {
                if (userObj instanceof ContactVO) {
                    user = ((ContactVO) userObj).getContact();
                } else {
                    user = ((UserVO) userObj).getContact();
                }
            }
            hideChatMeet = args.getBoolean(KEY_HIDE_CHAT_MEET, false);
            hideEditButton = args.getBoolean(KEY_HIDE_EDIT_BUTTON, false);
        }

        // Both collaborators are bound to the restored user here, before any view exists; they
        // receive this fragment as their view only in onViewCreated.
        presenter = new PresencePresenter(user);
        chatMeetHelper = new ChatMeetHelper();
        chatMeetHelper.setUser(user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment's toolbar becomes the activity's action bar, with an up arrow and no title;
        // setHasOptionsMenu routes the up press to onOptionsItemSelected.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_detail_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }

        sharedConversationsView = view.findViewById(R.id.layout_shared_conversations);
        sharedConversationsView.setOnClickListener(this);
        sharedCountText = (TextView) view.findViewById(R.id.tv_sc_item_count);
        coverView = (MXCoverView) view.findViewById(R.id.profile_detail_avatar);
        nameText = (TextView) view.findViewById(R.id.profile_detail_name);
        displayIdText = (TextView) view.findViewById(R.id.profile_detail_display_id);
        internalGroup = (Group) view.findViewById(R.id.profile_detail_designation_internal_group);
        externalGroup = (Group) view.findViewById(R.id.profile_detail_designation_external_group);
        titleText = (TextView) view.findViewById(R.id.profile_detail_title);
        companyText = (TextView) view.findViewById(R.id.profile_detail_company);
        miscCallGroup = view.findViewById(R.id.profile_detail_misc_call_group);
        callText = (TextView) view.findViewById(R.id.profile_detail_misc_call);
        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call starts only inside onPermissionGranted, so it waits for the permission
                // helper to report the grant for this request code.
                mPermissionHelper.requestPermission(getContext(), 20190, new PermissionCallback.Listener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        chatMeetHelper.startCall();
                    }
                });
            }
        });

        chatText = (TextView) view.findViewById(R.id.profile_detail_misc_chat);
        chatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatMeetHelper.startChat();
            }
        });

        presenceText = (MXPresenceTextView) view.findViewById(R.id.profile_detail_presence_status);
        // Presence text starts hidden, and the end of this method and showPresence reveal it
        // unless chat and meet are hidden; the whole presence group follows the SDK presence
        // switch.
        presenceText.setVisibility(View.GONE);
        presenceGroup = view.findViewById(R.id.profile_detail_presence_group);
        presenceGroup.setVisibility(MeetSdkConfig.isPresenceEnabled() ? View.VISIBLE : View.GONE);
        presenceMsgGroup = view.findViewById(R.id.profile_detail_presence_msg_group);
        // The message group stays hidden until showPresence finds an out-of-office period or a
        // message to show.
        presenceMsgGroup.setVisibility(View.GONE);
        oooTimeText = (TextView) view.findViewById(R.id.profile_detail_presence_ooo_time);
        presenceMsgText = (TextView) view.findViewById(R.id.profile_detail_presence_msg);

        emailItem = (MXProfileDetailItemView) view.findViewById(R.id.profile_detail_misc_email);
        emailItem.setSubtitleTextColor(BrandingManager.getInstance().getTextColor());

        emailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI targets mail apps; the resolve check avoids
                // starting an intent no app can handle, which would throw
                // ActivityNotFoundException.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + user.getEmail()));
                if (ViewUtils2.canResolveIntent(getActivity(), emailIntent)) {
                    startActivity(emailIntent);
                }
            }
        });
        phoneItem = (MXProfileDetailItemView) view.findViewById(R.id.profile_detail_misc_phone);
        phoneItem.setSubtitleTextColor(BrandingManager.getInstance().getTextColor());

        phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed here.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + user.getPhoneNumber()));
                if (ViewUtils2.canResolveIntent(getActivity(), phoneIntent)) {
                    startActivity(phoneIntent);
                }
            }
        });

        // The extension row has no click handler; onUserUpdated hides it when the extension is
        // empty.
        phoneExtItem = (MXProfileDetailItemView) view.findViewById(R.id.profile_detail_misc_phone_ext);

        editButton = (FloatingActionButton) view.findViewById(R.id.profile_detail_edit);
        // The edit button appears only on one's own profile and only when the caller did not ask
        // to hide it; its tap is forwarded to the listener.
        if (user.isMyself() && !hideEditButton) {
            // Show edit button
            editButton.show();
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onEditClicked();
                    }
                }
            });
        }
        else {
            // hide edit button
            editButton.hide();
        }

        // The tip background is cast to GradientDrawable so its fill can take the branding tip
        // color.
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        ((GradientDrawable) tvTip.getBackground()).setColor(BrandingManager.getInstance().getTipColor());
        // Started only after every view field is bound, because the presence query can call
        // showPresence, which writes to presenceText and the message views.
        this.presenter.start(this);

        //chat call disabled view
        chatMeetHelper.setView(this);
        // The tip and the presence text exclude each other: when chat and meet are hidden the tip
        // shows and presence is hidden, otherwise the reverse.
        tvTip.setVisibility(chatMeetHelper.isHidden() ? View.VISIBLE : View.GONE);
        presenceText.setVisibility(chatMeetHelper.isHidden() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onDestroyView only detaches, so presence and helper callbacks stop touching views that
        // are gone; the full stop waits for onDestroy.
        presenter.detach();
        chatMeetHelper.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop repeats the presence unsubscribe done by detach and also stops the helper.
        presenter.stop();
        chatMeetHelper.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is reported to the listener, and true is returned even without a listener
        // so the default handling does not run.
        if (item.getItemId() == android.R.id.home) {
            if (listener != null) {
                listener.onNavigateUp();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showPresence(OutOfOfficeStatus.Status info) {
        Log.d(TAG, "showPresenceInfo(), {}", info == null ? "" : info.toString());
        presenceText.setPresence(info.status, info.hasMessage ? info.title : null);
        // Visibility is applied again on every update because onViewCreated hides the presence
        // text until the first result arrives.
        presenceText.setVisibility(chatMeetHelper.isHidden() ? View.GONE : View.VISIBLE);
        if (info.status == 400) {
            // Sets up the PTO time.
            presenceMsgGroup.setVisibility(View.VISIBLE);
            String startDateString = PresenceUtils.formatLastSeen(info.startTime);
            String endDateString = PresenceUtils.formatLastSeen(info.endTime);
            // Example: endTime 0 gives the From_date string built around the start. A positive
            // endTime with start and end formatting to different strings A and B gives "A - B". A
            // negative endTime, or one that formats the same as the start, gives just the start.
            String ooo;
            if (info.endTime == 0) {
                ooo = AppConfig.getString(R.string.From_date, startDateString);
            } else if (info.endTime > 0 && !startDateString.equals(endDateString)) {
                ooo = startDateString + " - " + endDateString;
            } else {
                ooo = startDateString;
            }

            oooTimeText.setVisibility(View.VISIBLE);
            oooTimeText.setText(ooo);
            // A non-negative lastSeenTime takes priority over content for the message line; if its
            // formatted text is empty, the line is hidden instead of showing blank text.
            if (info.lastSeenTime >= 0) {
                String text = PresenceFormatter.formatTime(info.lastSeenTime);
                if (!TextUtils.isEmpty(text)) {
                    presenceMsgText.setText(text);
                    presenceMsgText.setVisibility(View.VISIBLE);
                } else {
                    presenceMsgText.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(info.content)) {
                presenceMsgText.setText(info.content);
                presenceMsgText.setVisibility(View.VISIBLE);
            } else {
                presenceMsgText.setVisibility(View.GONE);
            }
        } else if (info.hasMessage && !TextUtils.isEmpty(info.content)) {
            // Outside status 400, the message group shows only when the status carries a non-empty
            // message, and the out-of-office time row is hidden.
            presenceMsgGroup.setVisibility(View.VISIBLE);
            oooTimeText.setVisibility(View.GONE);
            presenceMsgText.setVisibility(View.VISIBLE);
            presenceMsgText.setText(info.content);
        } else {
            presenceMsgGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMeetProgress() {
        ProgressHelper.show(getActivity(), "Connecting...");
    }

    @Override
    public void onMeetStarted(Contact user) {
        // The peer contact travels to the meet screen wrapped as a UserImpl under the
        // call_peer_user extra.
        Bundle extra = new Bundle();
        // Meet peer user Parcelable
        extra.putParcelable("call_peer_user", new UserImpl(user));
        Navigator.startMeet(getContext(), null, extra);
    }

    @Override
    public void showMeetError() {
        ViewUtils2.dismissKeyboard(getContext());
    }

    @Override
    public void onUserUpdated(Contact contact, Contact self) {
        // Everything is drawn from this.user, the fragment's own contact; the contact argument
        // only decides the external badge, and self only gates the display ID.
        CoverAvatars.showPeerCover(coverView, this.user, false);
        nameText.setText(ContactNameFormatter.format(this.user));

        // Example: an internal viewer looking at an internal user with a non-empty display ID sees
        // the UserID line. If either side is external or the ID is empty, the line is hidden,
        // though its text is still set.
        boolean showDisplayId = self != null && self.isInternalUser() && this.user.isInternalUser();
        showDisplayId &= !TextUtils.isEmpty(this.user.getDisplayId());
        displayIdText.setVisibility(showDisplayId ? View.VISIBLE : View.GONE);
        displayIdText.setText(AppConfig.getString(R.string.UserID, this.user.getDisplayId()));
        externalGroup.setVisibility(PermissionUtils.isExternalContact(contact) ? View.VISIBLE : View.GONE);
        if (this.user.isExternalUser()) {
            internalGroup.setVisibility(View.GONE);
        } else {
            internalGroup.setVisibility(View.VISIBLE);
            String title = this.user.getTitle();
            titleText.setText(title);
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            String companyName = this.user.getGroupName();
            companyText.setText(companyName);
            companyText.setVisibility(TextUtils.isEmpty(companyName) ? View.GONE : View.VISIBLE);
        }

        // On one's own profile, or with hideChatMeet, the whole row is hidden. Otherwise chat and
        // call each show only if the helper allows them, and the row collapses when neither is
        // allowed.
        if (this.user.isMyself() || hideChatMeet) {
            miscCallGroup.setVisibility(View.GONE);
        } else {
            boolean enableChat = chatMeetHelper.canChat();
            boolean enableCall = chatMeetHelper.canCall();
            if (enableChat || enableCall) {
                miscCallGroup.setVisibility(View.VISIBLE);
                chatText.setVisibility(enableChat ? View.VISIBLE : View.GONE);
                callText.setVisibility(enableCall ? View.VISIBLE : View.GONE);

                callText.setEnabled(true);
                chatText.setEnabled(true);
            } else {
                miscCallGroup.setVisibility(View.GONE);
            }
        }

        String email = this.user.getEmail();
        emailItem.setSubtitle(this.user.getEmail());
        // With no chat/call row above it, the email row draws its own top divider.
        if (miscCallGroup.getVisibility() != View.VISIBLE) {
            emailItem.setTopDividerVisible(true);
        }
        emailItem.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);

        String phone = this.user.getPhoneNumber();
        phoneItem.setSubtitle(phone);
        phoneItem.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);

        String phoneExt = this.user.getExtensionPhoneNumber();
        phoneExtItem.setSubtitle(phoneExt);
        phoneExtItem.setVisibility(TextUtils.isEmpty(phoneExt) ? View.GONE : View.VISIBLE);
    }

    public void setListener(ProfileDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRelations(List<UserBinder> binders) {
        // Hide 'Shared Conversations' when this is myself profile
        if (sharedConversationsView != null) {
            // Shown only for another user's profile with at least one shared binder; the count
            // falls back to 0 for a null list. The null checks cover calls made when no views are
            // bound.
            boolean visible = binders != null && !binders.isEmpty() && !user.isMyself();
            sharedConversationsView.setVisibility(visible ? View.VISIBLE: View.GONE);
        }
        if (sharedCountText != null) {
            sharedCountText.setText(String.valueOf(binders != null ? binders.size() : 0));
        }
    }

    @Override
    public void onRelationDeleted() {
        // Leaving the profile after a relation is deleted is skipped when chat and meet are
        // hidden.
        if(listener != null && !hideChatMeet) {
            listener.onNavigateUp();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_shared_conversations) {
            if (listener != null) {
                listener.onSharedConversationsClicked();
            }
        }
    }

    /**
     * Host callbacks for up navigation, the edit button and the shared-conversations row.
     */
    public interface ProfileDetailListener {

        void onNavigateUp();

        void onEditClicked();

        void onSharedConversationsClicked();
    }
}
