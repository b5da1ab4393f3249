/*
 * Hosts the profile screens in one container, stacking them as fragments: a profile detail or
 * external profile first, then edit profile or shared conversations on top. The intent builders
 * wrap the contact with Parcels under the user key along with display options, and onCreate
 * chooses the first fragment from them. Each fragment reports navigation through a listener held
 * here, and every back or close request becomes onBackPressed, which pops one entry or finishes at
 * the bottom. A back stack listener keeps only the top tagged fragment visible, hides the one
 * below it, and finishes once none remain.
 */
package com.belrazo.mepsdk.profile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.vo.ContactMemberVo;
import com.belrazo.binder.ui.vo.ContactVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.edit.EditProfileFragment;
import com.belrazo.mepsdk.profile.presence.SharedConversationsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class ProfileDetailsActivity extends BaseActivity {

    /**
     * Tags are the fragments' simple class names. isUnmanagedTag treats any fragment without one
     * of these four as outside the show and hide handling.
     */
    private static final String infoFragmentTag = ProfileDetailFragment.class.getSimpleName();
    private static final String editFragmentTag = EditProfileFragment.class.getSimpleName();
    private static final String clientFragmentTag = ExternalProfileFragment.class.getSimpleName();
    private static final String presenceFragmentTag = SharedConversationsFragment.class.getSimpleName();

    /**
     * Package-private accessor used when the shared conversations fragment is added.
     */
    static String getPresenceFragmentTag() {
        return presenceFragmentTag;
    }


    private final ExternalProfileFragment.ProfileActionListener clientListener = new ExternalProfileFragment.ProfileActionListener() {
        @Override
        public void onBackRequested() {
            onBackPressed();
        }

        @Override
        public void onEditRequested() {
            // Edit from the external profile adds the editor on top of it, with no animations, and
            // records a back stack entry, so back returns to the profile.
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            editProfileFragment.setListener(editListener);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, editProfileFragment, editFragmentTag)
                    .addToBackStack(null)
                    .commit();
        }
    };

    private final ProfileDetailFragment.ProfileDetailListener infoListener = new ProfileDetailFragment.ProfileDetailListener() {
        @Override
        public void onNavigateUp() {
            onBackPressed();
        }

        @Override
        public void onEditClicked() {
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            editProfileFragment.setListener(editListener);
            // Unlike the external profile path, these adds use the translucent animations for both
            // entering and popping.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, editProfileFragment, editFragmentTag)
                    .addToBackStack(null)
                    .commit();

        }

        @Override
        public void onSharedConversationsClicked() {
            SharedConversationsFragment fragment = new SharedConversationsFragment();
            fragment.setListener(presenceListener);
            // The fragment receives this activity's own intent extras, including the wrapped user
            // and any display flags.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, getPresenceFragmentTag())
                    .addToBackStack(null)
                    .commit();

        }
    };

    private final EditProfileFragment.EditProfileListener editListener = new EditProfileFragment.EditProfileListener() {
        @Override
        public void onClose() {
            // Closing the editor goes through onBackPressed, which pops it, or finishes when it is
            // the only entry.
            onBackPressed();
        }
    };

    private final SharedConversationsFragment.SharedConversationsListener presenceListener = new SharedConversationsFragment.SharedConversationsListener() {
        @Override
        public void onBackClicked() {
            onBackPressed();
        }
    };

    public static Intent createExternalIntent(Context context, Contact user) {
        Intent intent = createUserIntent(context, user);
        // show_external alone does not pick the external screen: onCreate also requires the
        // contact to be an external user.
        intent.putExtra("show_external", true);
        return intent;
    }

    public static Intent createIntentHidingChatMeet(Context context, Contact user, boolean bHideChatMeet) {
        Intent intent = createUserIntent(context, user);
        intent.putExtra("hide_chat_meet", bHideChatMeet);
        return intent;
    }

    /**
     * @param bHideChatMeet true to hide chat and meet
     * @param hideEdit      true to hide the edit button
     */
    public static Intent createIntentWithOptions(Context context, Contact user, boolean bHideChatMeet, boolean hideEdit) {
        Intent intent = createUserIntent(context, user);
        intent.putExtra("hide_chat_meet", bHideChatMeet);
        intent.putExtra("hide_edit_button", hideEdit);
        return intent;
    }

    /**
     * A ContactMember is wrapped in ContactMemberVo and any other Contact in ContactVO. Both go
     * into "user" through Parcels, and onCreate unwraps them by the same split.
     */
    public static Intent createUserIntent(Context context, Contact user) {
        Intent intent = new Intent(context, ProfileDetailsActivity.class);
        // An Application context has no task, so the activity must be started in a new one.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle extras = new Bundle();
        if (user instanceof ContactMember) {
            ContactMemberVo userVo = new ContactMemberVo();
            userVo.setContactMember((ContactMember) user);
            extras.putParcelable("user", Parcels.wrap(userVo));
        } else {
            ContactVO userVo = new ContactVO();
            userVo.setContact(user);
            extras.putParcelable("user", Parcels.wrap(userVo));
        }
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_profile_detail);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Registered before the first fragment is committed, so that commit's back stack change
        // also runs the listener.
        fragmentManager.addOnBackStackChangedListener(backStackListener);

        // After recreation the manager restores fragments as new instances without their
        // listeners. Each is matched by type here and reconnected to the listener that fits it.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f instanceof ExternalProfileFragment) {
                    ((ExternalProfileFragment) f).setListener(clientListener);
                } else if (f instanceof EditProfileFragment) {
                    ((EditProfileFragment) f).setListener(editListener);
                } else if (f instanceof SharedConversationsFragment) {
                    ((SharedConversationsFragment) f).setListener(presenceListener);
                } else if (f instanceof ProfileDetailFragment) {
                    ((ProfileDetailFragment) f).setListener(infoListener);
                }
            }
        }

        // An occupied container means fragments were restored, so the first fragment is not added
        // a second time.
        if (fragmentManager.findFragmentById(R.id.layout_fragment) == null) {

            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("user")) {
                Object obj = Parcels.unwrap(extras.getParcelable("user"));
                // If the extra unwraps to null, the activity stays open with an empty container.
                if (obj == null) {
                    return;
                }
                boolean isExt = extras.getBoolean("show_external", false);

                Contact contact = null;
                // Anything that is not a ContactMemberVo is cast as a ContactVO, matching the
                // split in createUserIntent.
                if (obj instanceof ContactMemberVo) {
                    contact = ((ContactMemberVo) obj).getContact();
                } else {
                    contact = ((ContactVO) obj).getContact();
                }
                // For example, createExternalIntent for an external user shows the external
                // profile. The same intent for an internal contact, or createUserIntent for an
                // external one, shows the detail fragment.
                if (contact.isExternalUser() && isExt) {
                    // Show ExternalProfileFragment for external user if method createExternalIntent(..) is called
                    ExternalProfileFragment clientFragment = new ExternalProfileFragment();
                    clientFragment.setListener(clientListener);

                    // The first fragment also goes on the back stack, so the count is 1 while it
                    // alone is shown. onBackPressed relies on this.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.layout_fragment, clientFragment, clientFragmentTag)
                            .addToBackStack(null)
                            .commit();

                } else {
                    // Show the profile detail fragment
                    ProfileDetailFragment infoFragment = ProfileDetailFragment.newInstance(contact,
                            extras.getBoolean("hide_chat_meet", false),
                            extras.getBoolean("hide_edit_button", false)
                    );
                    // The hide flags come from createIntentHidingChatMeet or
                    // createIntentWithOptions and default to false when absent.
                    infoFragment.setListener(infoListener);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.layout_fragment, infoFragment, infoFragmentTag)
                            .addToBackStack(null)
                            .commit();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int entryCount = fragmentManager.getBackStackEntryCount();
        // With entries for detail and edit the count is 2, so back pops the editor. With detail
        // alone it is 1, and the activity finishes instead of popping down to an empty container.
        if (entryCount <= 1) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the listener is not kept past this activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    private static boolean isUnmanagedTag(String tag) {
        // A null tag matches none of the four names, so untagged fragments count as unmanaged and
        // are skipped.
        if (infoFragmentTag.equals(tag)) {
            // Info fragment is not unmanaged
            return false;
        } else if (clientFragmentTag.equals(tag)) {
            return false;
        } else if (presenceFragmentTag.equals(tag)) {
            return false;
        } else if (editFragmentTag.equals(tag)) {
            return false;
        }

        return true;
    }

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            // The filtering works on a copy, leaving the manager's own list untouched. The
            // remaining last element is taken as the top fragment.
            List<Fragment> fs = new ArrayList<>(fm.getFragments());

            Iterator<Fragment> it = fs.iterator();
            while (it.hasNext()) {
                Fragment f = it.next();
                if (isUnmanagedTag(f.getTag())) {
                    it.remove();
                }
            }

            int size = fs.size();
            if (size == 0) {
                // No tagged fragment is left, for example after the first one is removed, so the
                // activity closes.
                finish();
            } else {
                Fragment top = fs.get(size - 1);
                if (size > 1) {
                    Fragment previous = fs.get(size - 2);
                    // For example, after edit is added over detail the list is detail then edit,
                    // so edit is shown and detail hidden. After edit is popped only detail remains
                    // and is shown alone.
                    fm.beginTransaction().show(top).hide(previous).commit();
                } else {
                    fm.beginTransaction().show(top).commit();
                }

            }
        }
    };
}
