// Stand-in for the client core that links the app to the collaboration server (neither can be
// had). Requests go to the in-process server (com.belrazo.isdk.server.Server); answers and
// subscription updates arrive on the main looper, as from a network.
package com.belrazo.isdk;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.server.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client session of the server. Entities read the object store synchronously through
 * {@link #getStringProperty} and its siblings. A test can act as another user of the same server
 * with a second session: {@link #signIn(String, String)}.
 */
public class Sdk {

    /** One-shot answer to a request. */
    public interface ResponseHandler {
        void onResponse(Response response, String requestId);
    }

    /** The first answer to a subscribing request, then its updates. */
    public interface SubscribeListener {
        void onResponse(Response response, String id);

        void onUpdate(Response response, String id);
    }

    public interface LinkStateListener {
        void onLinkStateChanged(LinkState linkState, int errorCode);
    }

    public enum ConnectionState {
        DISCONNECTED, CONNECTED
    }

    public enum OnlineStatus {
        OFFLINE, ONLINE
    }

    public enum LinkState {
        NONE, LINKED
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SubscribeListener> listeners = new HashMap<>();
    private final List<LinkStateListener> linkStateListeners = new ArrayList<>();

    public Sdk() {
    }

    /**
     * Opens another session of the same server and logs it in at once with email and password.
     * Returns null when the server refuses the login.
     */
    public static Sdk signIn(String email, String password) {
        Sdk sdk = new Sdk();
        Request login = new Request("LOGIN");
        login.setId("sign-in");
        login.put("type", "local_user");
        login.put("email", email);
        login.put("password", password);
        return Server.get().dispatch(sdk, login).isSuccess() ? sdk : null;
    }

    /** The current user's id, or null before login. The first commit names it three ways. */
    public String getUserId() {
        return Server.get().userOf(this);
    }

    public String getOwnerId() {
        return getUserId();
    }

    public String getSessionKey() {
        return getUserId();
    }

    public boolean isLinked() {
        return getUserId() != null;
    }

    /** The base domain is accepted as it is: the in-process server needs no socket. */
    public ConnectionState getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    public OnlineStatus getOnlineStatus() {
        return isLinked() ? OnlineStatus.ONLINE : OnlineStatus.OFFLINE;
    }

    public void addLinkStateListener(LinkStateListener listener) {
        if (!linkStateListeners.contains(listener)) {
            linkStateListeners.add(listener);
        }
    }

    public void removeLinkStateListener(LinkStateListener listener) {
        linkStateListeners.remove(listener);
    }

    /** Called by the server when this session logs in or out. */
    public void linkStateChanged(final LinkState state, final int errorCode) {
        mainHandler.post(() -> {
            for (LinkStateListener l : new ArrayList<>(linkStateListeners)) {
                l.onLinkStateChanged(state, errorCode);
            }
        });
    }

    /** Ends this session on the device only; the server is not told. */
    public void localLogout() {
        Server.get().unbind(this);
    }

    public void send(Request req) {
        send(req, null);
    }

    /**
     * Plain list reads (RETRIEVE_LIST, RETRIEVE_TIMELINE_V1 without subscribing) are served from
     * the object store at once; every other request is answered later on the main looper.
     */
    public void send(final Request req, final ResponseHandler handler) {
        final String id = req.getId();
        Runnable call = () -> {
            Response response = Server.get().dispatch(this, req);
            SubscribeListener listener = req.isSubscribe() ? listeners.get(id) : null;
            if (listener != null) {
                listener.onResponse(response, id);
            }
            if (handler != null) {
                handler.onResponse(response, id);
            }
        };
        String cmd = req.getCommand();
        if (!req.isSubscribe() && ("RETRIEVE_LIST".equals(cmd) || "RETRIEVE_TIMELINE_V1".equals(cmd))) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }

    public void sendRequest(Request req, ResponseHandler handler) {
        send(req, handler);
    }

    public void sendRequest(Request req) {
        send(req, null);
    }

    public void sendSubscribeRequest(Request req) {
        send(req, null);
    }

    /** Registers the listener for the subscribing request sent with this id. */
    public void subscribe(String id, SubscribeListener listener) {
        listeners.put(id, listener);
    }

    public void registerListener(String id, SubscribeListener listener) {
        subscribe(id, listener);
    }

    public void addSubscriptionHandler(String id, SubscribeListener listener) {
        subscribe(id, listener);
    }

    /** Drops the listener and the server's subscription with this id. */
    public void unsubscribe(String id) {
        listeners.remove(id);
        Server.get().unsubscribe(this, id);
    }

    public void unregisterListener(String id) {
        unsubscribe(id);
    }

    public void removeSubscriptionHandler(String id) {
        unsubscribe(id);
    }

    /** Called by the server: an update of the subscription with this id, delivered on the main looper. */
    public void deliverUpdate(final String id, final Response update) {
        mainHandler.post(() -> {
            SubscribeListener listener = listeners.get(id);
            if (listener != null) {
                listener.onUpdate(update, id);
            }
        });
    }

    /** Drops every subscription listener of this session. */
    public void clearListeners() {
        listeners.clear();
    }

    /** A property of an object ("" item) or of an item inside it, as this session sees it. */
    public Object getProperty(String objectId, String itemId, String key) {
        return Server.get().store().read(objectId, itemId, key, getUserId());
    }

    public String getStringProperty(String objectId, String itemId, String key) {
        Object v = getProperty(objectId, itemId, key);
        return v == null ? null : String.valueOf(v);
    }

    public boolean getBooleanProperty(String objectId, String itemId, String key) {
        Object v = getProperty(objectId, itemId, key);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }

    public long getLongProperty(String objectId, String itemId, String key) {
        Object v = getProperty(objectId, itemId, key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getIntProperty(String objectId, String itemId, String key) {
        return (int) getLongProperty(objectId, itemId, key);
    }

    /** A list property as strings (ids mostly), or null when there is none. */
    public List<String> getListProperty(String objectId, String itemId, String key) {
        Object v = getProperty(objectId, itemId, key);
        if (!(v instanceof List)) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (Object o : (List<?>) v) {
            values.add(String.valueOf(o));
        }
        return values;
    }

    /** The property of the item of an object whose unique_id is uniqueId, or null. */
    public String lookup(String objectId, String uniqueId, String key) {
        return Server.get().store().lookup(objectId, uniqueId, key, getUserId());
    }
}
