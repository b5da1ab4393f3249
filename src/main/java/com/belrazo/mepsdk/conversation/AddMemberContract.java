/*
 * Declares the contract for an add-member screen. The view shows a member list and an invite-sent
 * tip. The presenter, bound to a UserBinder, answers permission, owner-delegate and member-count
 * queries, removes a member and refreshes with an enabled flag.
 */
package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

interface AddMemberContract {

    interface AddMemberView extends BaseView {
        void showMembers(List<Member> members);

        void showInviteSentTip();
    }

    interface AddMemberPresenter extends Presenter<AddMemberView, UserBinder> {

        boolean canAddMembers();

        boolean isOwnerDelegate();

        int getMemberCount();

        void removeMember(Member member);

        void refresh(boolean enabled);
    }
}
