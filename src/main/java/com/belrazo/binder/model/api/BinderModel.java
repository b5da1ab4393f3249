package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * One binder opened for a screen: the binder, its members and the org's tags.
 */
public interface BinderModel {

    /** Where the binder's loading is. */
    enum State {
        NONE, LOADED, CLOSED
    }

    /** Hears the binder's members and its loading. */
    interface Listener {
        void onItemsLoaded(List<Member> list);

        void onItemError(int errorCode, String message);

        void onStateChanged(State oldState);

        void onProgress(Member param, long position);

        void onFailed(int errorCode, String errorMessage);

        void onStarted();

        void onPaused();

        void onResumed();

        void onFinished();

        void onItemsAdded(List<Member> members);

        void onItemsRemoved(List<Member> members);
    }

    void addListener(Listener listener);

    /** Opens the user's binder with this board id; the callback hears when it is loaded. */
    void load(String binderId, ApiBase.Callback<Void> callback);

    /** The org's tags, as {"tags": {key: value}}. */
    void loadTags(ApiBase.Callback<java.util.Map<String, Object>> callback);

    UserBinder getBinder();

    void close();
}
