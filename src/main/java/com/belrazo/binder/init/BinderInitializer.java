package com.belrazo.binder.init;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppBroadcasts;
import com.belrazo.binder.ui.call.IncomingCallHandler;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.Sdk;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Starts the client core's session work for the app: while a user is linked it keeps the user's
 * conversations subscribed and tells the app each time its data is in sync with the server
 * ({@link AppBroadcasts#ACTION_SYNC_DONE}): when the link is made and on each update.
 */
public final class BinderInitializer implements Sdk.LinkStateListener, BinderEvents.BinderEventListener {
    private static final String TAG = "BinderInitializer";
    private static final BinderInitializer INSTANCE = new BinderInitializer();

    private Context context;

    public static BinderInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Follows the link state from now on; a user already linked is synced at once. */
    public void start() {
        Sdk sdk = BoardRequestClient.getSdk();
        sdk.removeLinkStateListener(this);
        sdk.addLinkStateListener(this);
        if (sdk.isLinked()) {
            onLinkStateChanged(Sdk.LinkState.LINKED, 0);
        }
    }

    @Override
    public void onLinkStateChanged(Sdk.LinkState linkState, int errorCode) {
        if (linkState == Sdk.LinkState.LINKED) {
            BelrazoCore.getInstance().addBinderListener(this);
            // The contacts (relations, the org's members) load now, so the screens read them held.
            BelrazoCore.getInstance().getContactManager();
            syncDone();
        }
        // The call client hears calls while a user is linked.
        IncomingCallHandler.listen(linkState == Sdk.LinkState.LINKED);
    }

    private void syncDone() {
        Log.d(TAG, "syncDone");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppBroadcasts.ACTION_SYNC_DONE));
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        syncDone();
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        syncDone();
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        syncDone();
    }
}
