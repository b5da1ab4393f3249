/*
 * Pager adapter with exactly one page, an ExtUserInfoFragment. The page is editable only when no
 * contact member is passed, so passing a member opens the form in its non-editable, locking mode.
 */
package com.belrazo.mepsdk.provision;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrazo.binder.model.entity.ContactMember;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public UserInfoPagerAdapter(FragmentManager fm, ContactMember contactMember) {
        super(fm);
        fragments.add(ExtUserInfoFragment.newInstance(contactMember == null));
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
