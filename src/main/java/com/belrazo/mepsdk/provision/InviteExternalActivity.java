/*
 * Screen for inviting an external user: the user fills in name, email and welcome text, and a
 * toolbar action sends the invite through UserProvisionViewModel. onCreate registers callbacks on
 * the view model's observable fields, pre-fills them from an optional relation extra and reads
 * which follow-up screen to open. A tap on the invite action first starts an email lookup when the
 * email changed. A null lookup result calls invite again, which then sends. The status field then
 * drives the result: SUCCESS opens the chat or profile after a delay and finishes, FAILED shows an
 * error dialog. onDestroy removes every callback and cancels the pending delayed navigation.
 */
package com.belrazo.mepsdk.provision;

import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.RelationHolder;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import org.parceler.Parcels;

public class InviteExternalActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "InviteExternalActivity";

    private ViewPager viewPager;
    private UserInfoPagerAdapter pagerAdapter;
    private UserProvisionViewModel viewModel;

    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu is first built.
     */
    private MenuItem inviteItem;
    /**
     * Runs the delayed post-success navigation; its queue is cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Chosen by the intent that started the screen; they decide where to go after a successful
     * invite.
     */
    private boolean openRelationChat;
    private boolean openProfile;

    public static Intent createInviteIntent(Context context, ContactMember relation) {
        Intent intent = new Intent(context, InviteExternalActivity.class);
        // Starting an activity from a non-Activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        RelationHolder holder = new RelationHolder();
        holder.setRelation(relation);
        // The relation is wrapped in a RelationHolder through Parceler so it can ride in the
        // intent; onCreate unwraps it with the same key.
        Parcelable parcelable = Parcels.wrap(holder);
        intent.putExtra("relation", parcelable);
        return intent;
    }

    public static Intent createRelationChatIntent(Context context) {
        Intent intent = new Intent(context, InviteExternalActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("open_relation_chat", true);
        return intent;
    }

    public static Intent createProfileIntent(Context context) {
        Intent intent = new Intent(context, InviteExternalActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("open_profile", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_invite_external_user);
        // ViewModelProviders keeps the same view model across configuration changes, so typed
        // fields and status survive a rotation.
        viewModel = obtainViewModel();
        // Changes to the four text fields only refresh the menu, so the invite action's enabled
        // state follows form validity.
        viewModel.getFirstName().addOnPropertyChangedCallback(fieldCallback);
        viewModel.getLastName().addOnPropertyChangedCallback(fieldCallback);
        viewModel.getEmail().addOnPropertyChangedCallback(fieldCallback);
        viewModel.getWelcomeMessage().addOnPropertyChangedCallback(fieldCallback);
        viewModel.getStatus().addOnPropertyChangedCallback(statusCallback);
        // Lookup replies go through fieldCallback too, but that callback treats this sender
        // separately and may send the invite.
        viewModel.getLookupResult().addOnPropertyChangedCallback(fieldCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Invite_Client);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) super.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);

        ContactMember relation = null;
        if (getIntent() != null) {
            Parcelable parcelable = getIntent().getParcelableExtra("relation");
            Object obj = Parcels.unwrap(parcelable);
            // A missing relation extra unwraps to something that is not a RelationHolder, so the
            // form starts blank and relation stays null.
            if (obj instanceof RelationHolder) {
                RelationHolder holder = (RelationHolder) obj;
                relation = holder.getRelation();
                String firstName = relation.getFirstName();
                // Only non-empty relation values are copied; an empty one leaves the field as it
                // is.
                if (!TextUtils.isEmpty(firstName)) {
                    viewModel.getFirstName().set(firstName);
                }
                String lastName = relation.getLastName();
                if (!TextUtils.isEmpty(lastName)) {
                    viewModel.getLastName().set(lastName);
                }
                String email = relation.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    viewModel.getEmail().set(email);
                }
            }
            // The checks are exclusive: when both extras are present only open_relation_chat is
            // read, so at most one flag can be true.
            if (getIntent().hasExtra("open_relation_chat")) {
                openRelationChat = getIntent().getBooleanExtra("open_relation_chat", false);
            } else if (getIntent().hasExtra("open_profile")) {
                openProfile = getIntent().getBooleanExtra("open_profile", false);
            }
        }
        // A null relation makes the view model create a new relation and look up the email; a
        // non-null one skips both.
        viewModel.setExistingRelation(relation);
        pagerAdapter = new UserInfoPagerAdapter(getSupportFragmentManager(), relation);
        viewPager.setAdapter(pagerAdapter);
        // A success that reached the previous instance just before a rotation still navigates.
        if (viewModel.getStatus().get() == UserProvisionViewModel.ProvisionStatus.SUCCESS) {
            onInviteSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        // Every callback added in onCreate is removed, because the view model outlives this
        // activity and would otherwise keep calling into it.
        viewModel.getFirstName().removeOnPropertyChangedCallback(fieldCallback);
        viewModel.getLastName().removeOnPropertyChangedCallback(fieldCallback);
        viewModel.getEmail().removeOnPropertyChangedCallback(fieldCallback);
        viewModel.getWelcomeMessage().removeOnPropertyChangedCallback(fieldCallback);
        viewModel.getStatus().removeOnPropertyChangedCallback(statusCallback);
        viewModel.getLookupResult().removeOnPropertyChangedCallback(fieldCallback);
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // Passing null cancels all pending posts, so a delayed navigation cannot run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite_new_client, menu);
        inviteItem = menu.findItem(R.id.menu_invite);
        // Enabled state comes from the view model's form check and is recomputed whenever a field
        // change calls invalidateOptionsMenu.
        boolean enabled = isInviteEnabled();
        inviteItem.setEnabled(enabled);
        // The icon tint follows the enabled state so a disabled action also looks disabled.
        menu.findItem(R.id.menu_invite).getIcon().setColorFilter(enabled ? BrandingManager.getInstance().getEnabledColorFilter() : BrandingManager.getInstance().getDisabledColorFilter());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_invite) {
            invite();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isInviteEnabled() {
        return viewModel.isFormValid();
    }

    private UserProvisionViewModel obtainViewModel() {
        return ViewModelProviders.of(this).get(UserProvisionViewModel.class);
    }

    private Observable.OnPropertyChangedCallback fieldCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {
            if (sender == viewModel.getLookupResult()) {
                // Example: the user enters an email and taps invite, the lookup replies with no
                // match, the view model notifies even when the result stays null, and invite runs
                // again; this time the lookup has not changed, so the invite is sent. A non-null
                // result stops here and nothing is sent.
                if (viewModel.getLookupResult().get() == null) {
                    // Lookup complete and not exists, continue.
                    invite();
                }
            } else {
                invalidateOptionsMenu();
            }
        }
    };

    private void invite() {
        // The keyboard is hidden first so it does not cover the screen while the request runs.
        ViewUtils2.hideKeyboard(this);
        // A changed email only starts a lookup on this tap; sending waits for the lookup reply to
        // call invite again.
        if (viewModel.isLookupChanged()) {
            viewModel.lookupUser(viewModel.getEmail().get());
        } else if (viewModel.getLookupResult().get() == null) {
            // Only execute send invite when the lookup is completed and not exist
            inviteItem.setActionView(R.layout.toolbar_item_progress);
            // ViewModelProviders returns the same instance held in viewModel for this activity.
            ViewModelProviders.of(this).get(UserProvisionViewModel.class).sendInvite();
        }
    }

    private void showErrorDialog() {
        // Rebuilding the menu drops the progress view set by invite and restores the invite
        // action.
        invalidateOptionsMenu();
        InviteExternalActivity.ErrorDialogFragment fragment = new InviteExternalActivity.ErrorDialogFragment();
        // Not cancelable, so only the Dismiss button closes the dialog.
        fragment.setCancelable(false);
        fragment.show(this.getSupportFragmentManager(), "error_dlg");
    }

    /**
     * Called from statusCallback on SUCCESS and from onCreate when a recreated activity finds
     * SUCCESS already set.
     */
    private void onInviteSuccess() {
        // The menu does not exist yet when a recreated activity calls this from onCreate.
        if (inviteItem != null) {
            inviteItem.setActionView(null);
        }
        // Navigation runs 600 ms later, and the activity finishes in every case the guard lets
        // through.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips navigation when the activity is already closing, for example after the
                // user pressed close during the delay.
                if (isFinishing()) return;

                // With neither flag set the activity only finishes.
                if (openRelationChat) {
                    openRelationChat();
                } else if (openProfile){
                    openProfile();
                }
                finish();
            }
        }, 600);
    }

    /**
     * DialogFragment subclasses must be public static with a no-argument constructor so the
     * framework can recreate them.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.unable_send_invitation)
                    .setPositiveButton(R.string.Dismiss, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .create();
        }
    }

    private Observable.OnPropertyChangedCallback statusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int i) {
            // Returns the same view model instance as the viewModel field.
            UserProvisionViewModel viewModel = ViewModelProviders.of(InviteExternalActivity.this).get(UserProvisionViewModel.class);
            UserProvisionViewModel.ProvisionStatus status = viewModel.getStatus().get();
            // SENDING needs no action here, since invite already shows the progress view; a null
            // status matches no branch and is ignored.
            if (status == UserProvisionViewModel.ProvisionStatus.SENDING) {
                return;
            } else if (status == UserProvisionViewModel.ProvisionStatus.SUCCESS) {
                onInviteSuccess();
            } else if (status == UserProvisionViewModel.ProvisionStatus.FAILED) {
                showErrorDialog();
            }
        }
    };

    private void openRelationChat() {
        // The chat id is stored by the view model when the relation is confirmed; when it is empty
        // no chat opens, but the activity still finishes.
        String chatId = viewModel.getChatId();
        if (!TextUtils.isEmpty(chatId)) {
            MepClient.openChat(chatId, 0L, null);
        }
    }

    private void openProfile() {
        // Null when the invite has not been confirmed, in which case no profile opens.
        ContactMember relation = viewModel.getConfirmedRelation();
        if (relation != null) {
            startActivity(ProfileDetailsActivity.createUserIntent(this, relation));
        }
    }
}
