package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The user's boards: changes come from the session's shared board subscription, the full list
 * from the user's timeline.
 */
public class BinderRepositoryImpl implements BinderEvents {
    private final List<BinderEventListener> listeners = new ArrayList<>();

    @Override
    public void addListener(BinderEventListener listener) {
        listeners.add(listener);
        BelrazoCore.getInstance().addBinderListener(listener);
    }

    @Override
    public void removeListener(BinderEventListener listener) {
        listeners.remove(listener);
        BelrazoCore.getInstance().removeBinderListener(listener);
    }

    /** The list is read from the server each time, whatever refresh says. */
    @Override
    public void fetchBinders(boolean refresh, final Callback<Collection<UserBinder>> callback) {
        final Sdk sdk = BoardRequestClient.getSdk();
        Request req = new Request("RETRIEVE_TIMELINE_V1");
        req.setRequestId(UUID.randomUUID().toString());
        req.setOwnerId(sdk.getUserId());
        sdk.send(req, (response, id) -> {
            if (callback == null) {
                return;
            }
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            List<UserBinder> binders = new ArrayList<>();
            List<PasswordPolicy> boards = response.getContent() == null ? null : response.getContent().getList("boards");
            if (boards != null) {
                for (PasswordPolicy b : boards) {
                    binders.add(new UserBinder(sdk.getUserId(), b.getString("id")));
                }
            }
            callback.onCompleted(binders);
        });
    }

    @Override
    public void release() {
        for (BinderEventListener l : new ArrayList<>(listeners)) {
            removeListener(l);
        }
    }
}
