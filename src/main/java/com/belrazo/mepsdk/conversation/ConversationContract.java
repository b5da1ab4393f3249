package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * The conversation settings screen and its presenter.
 */
interface ConversationContract {

    interface View extends BaseView {
        /** The name, covers and badges of the header. */
        void refreshTitle();

        /** The notification level row. */
        void refreshSettings();

        /** The leave and delete actions. */
        void refreshMemberActions();

        void showMembers(List<Member> members);

        /** The user is no longer in the conversation (left, removed, or it was deleted). */
        void exitConversation();

        void showInviteSentTip();
    }

    interface Presenter {
        /** Must come first: every other call reads the binder. */
        void initialize(UserBinder binder);

        void onViewCreate(View view);

        void onViewDestroy();

        void cleanup();

        String getConversationName();

        /** The conversation's email address (mail sent to it is posted in it). */
        String getEmailAddress();

        boolean isOwner();

        boolean isTeamMode();

        boolean isFavorite();

        boolean isArchived();

        boolean isRestricted();

        int getNotificationLevel();

        String getBinderId();

        void updateNotificationLevel(int level);

        void renameConversation(String name);

        void leaveConversation();

        void deleteConversation();

        void removeMember(Member member);

        boolean canManageMembers();

        boolean canLeave();

        boolean canInvite();

        boolean canArchive();

        boolean canUnarchive();

        boolean canShowTodo();

        void refresh(boolean refresh);
    }
}
