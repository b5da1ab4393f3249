package com.belrazo.mepsdk.binderlist;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;
import java.util.Map;

/**
 * The team list (the user's relation chats) and its presenter.
 */
interface TeamContract {

    interface TeamView extends BaseView {
        /** Relation chats that joined the list. */
        void showItems(List<UserBinder> binders);

        /** Chats that changed; null when the contacts (their presence) did. */
        void updateItems(List<UserBinder> binders);

        void removeItems(List<UserBinder> binders);

        /** The whole list, with the contact whose presence each chat shows, by board id. */
        void showMembers(List<UserBinder> binders, Map<String, Contact> contacts);
    }

    interface TeamPresenter {
        void init(Void param);

        void attachView(TeamView view);

        void detachView();

        void release();
    }
}
