/*
 * Declares the two sides of a member list screen. The view is told to show a member list or its
 * progress, empty and error states. The presenter, bound to a UserBinder through the base
 * Presenter type, takes filter, edit and count settings, answers permission and state queries, and
 * handles removal, refresh and resume.
 */
package com.belrazo.mepsdk.conversation;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

interface MembersContract {
    interface View extends BaseView {
        void showMembers(List<Member> members);
        void showProgress();
        void hideProgress();
        void showEmpty();
        void hideEmpty();
        void showError();
    }

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, UserBinder> {
        void setEditable(boolean editable);
        void setFilter(String keywords);
        void setMemberCount(int count);
        boolean canAddMembers();
        boolean canRemoveMembers();
        int getCount();
        String getTitle();
        String getSubtitle();
        boolean isReadOnly();
        boolean isMuted();
        boolean isArchived();
        boolean isPinned();
        boolean isSearching();
        boolean isSelectable();
        boolean isSharing();
        boolean isOwner();
        boolean isLoading();
        void removeMember(@NonNull Member member);
        void refresh();
        void onResume();
    }

}
