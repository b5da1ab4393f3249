/*
 * Decides which landing tabs exist and in what order, then answers per-position questions about
 * them. setupTabs must run first because it fills the position-to-fragment-class map. Every other
 * method reads that map by position, so calling them before setup yields null, 0 or an empty
 * title. Tabs are packed into consecutive positions from 0, so a hidden optional tab shifts every
 * later tab down by one. Fragment tags are recorded separately once fragments exist, and the
 * shared position key links a class back to its tag.
 */
package com.belrazo.mepsdk.internal.landing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.MeetCalendarFragment;
import com.belrazo.mepsdk.chatlist.TimelineFragment;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.profile.ProfileFragment;

public class LandingTabs {

    /**
     * Kept so createFragment can pass the same flag on to the timeline fragment.
     */
    private boolean isLite;
    /**
     * Position to fragment class, with positions dense from 0, so size() equals the tab count.
     */
    private SparseArray<Class<? extends Fragment>> fragmentClasses = new SparseArray<Class<? extends Fragment>>(4);
    private SparseArray<String> fragmentTags = new SparseArray<String>(4);

    public void setupTabs(boolean isLite) {
        this.isLite = isLite;
        fragmentClasses.put(0, TimelineFragment.class);
        if (!isLite) {
            // index is the next free position, and each optional tab that is added bumps it.
            // Example: with the directory off and the calendar visible, the tabs are 0 timeline, 1
            // calendar, 2 profile.
            int index = 1;

            // The contacts tab is only shown when the directory is enabled.
            OrgMember currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.isDirectoryEnabled()) {
                fragmentClasses.put(index, ContactsFragment.class);
                index++;
            }

            // With no state manager available, the calendar tab is shown by default.
            boolean isMeetEnabled = true;
            if (BelrazoCore.getInstance().getBinderStateManager() != null) {
                isMeetEnabled = BelrazoCore.getInstance().getBinderStateManager()
                        .isCalendarVisible();

            }

            if (isMeetEnabled) {
                fragmentClasses.put(index, MeetCalendarFragment.class);
                index++;
            }

            // Profile always comes last, at whatever index the optional tabs left.
            fragmentClasses.put(index, ProfileFragment.class);
        }
    }

    /**
     * Returns null for a position with no tab. Only the timeline fragment gets arguments, carrying
     * the lite flag under is_lite; the other tabs get null arguments.
     */
    public Fragment createFragment(int position) {
        Class<? extends Fragment> clazz = fragmentClasses.get(position);
        if (clazz != null) {
            Bundle args = null;
            if (clazz == TimelineFragment.class) {
                args = new Bundle();
                args.putBoolean("is_lite", isLite);
            }
            return Fragment.instantiate(AppConfig.getContext(), clazz.getName(), args);
        }
        return null;
    }

    /**
     * Scans the positions for one holding exactly this class, then returns the tag saved for that
     * same position. Returns null if the class is not a tab or no tag has been saved for it yet.
     */
    public String getTagForFragment(Class<? extends Fragment> clazz) {
        int count = fragmentClasses.size();
        for (int i = 0; i < count; i++) {
            int key = fragmentClasses.keyAt(i);
            Class<? extends Fragment> fragmentClazz = fragmentClasses.get(key);
            if (fragmentClazz == clazz) {
                return fragmentTags.get(key);
            }
        }
        return null;
    }

    public int getTabLayout(int position) {
        return R.layout.wl_tab_custom;
    }

    /**
     * A position with no known tab returns 0, meaning no icon.
     */
    public int getTabIcon(int position) {
        Class<? extends Fragment> clazz = fragmentClasses.get(position);
        if (clazz == TimelineFragment.class) {
            return R.drawable.wl_tab_timeline;
        } else if (clazz == ContactsFragment.class) {
            return R.drawable.wl_tab_contacts;
        } else if (clazz == MeetCalendarFragment.class) {
            return R.drawable.wl_tab_calendar;
        } else if (clazz == ProfileFragment.class) {
            return R.drawable.wl_tab_more;
        }
        return 0;
    }

    public Class<? extends Fragment> getFragmentClass(int position) {
        return fragmentClasses.get(position);
    }

    /**
     * Stays the empty string when no tab sits at the position.
     */
    public CharSequence getTabTitle(int position) {
        CharSequence title = "";
        Class<? extends Fragment> clazz = fragmentClasses.get(position);
        if (clazz == TimelineFragment.class) {
            title = AppConfig.getString(R.string.Conversations);
        } else if (clazz == ContactsFragment.class) {
            title = AppConfig.getString(R.string.Contacts);
        } else if (clazz == MeetCalendarFragment.class) {
            title = AppConfig.getString(R.string.Meetings);
        } else if (clazz == ProfileFragment.class) {
            title = AppConfig.getString(R.string.Settings);
        }
        return title;
    }

    public int getTabCount() {
        return fragmentClasses.size();
    }

    /**
     * A null fragment leaves any earlier tag for that position in place.
     */
    public void saveFragmentTag(int position, Fragment fragment) {
        if (fragment != null) {
            fragmentTags.put(position, fragment.getTag());
        }
    }

}
