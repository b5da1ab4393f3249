// Stand-in for the collaboration server (it cannot be had): an in-process server that keeps all
// its state in memory, starts from the plain data file seed.json beside this class, and answers
// each request of the app from that state.
package com.belrazo.isdk.server;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's core: commands are dispatched by name to the handlers that the domain classes
 * register; it keeps the sessions (which client is which user), the subscriptions (topics that
 * updates are pushed to) and the object store. To serve another command, write a {@link Domain}
 * that registers it with {@link #on} and add the domain to the list in {@code newDomains()}.
 */
public final class Server {

    /** Serves one command. Throw {@link Failure} to answer with an error code. */
    public interface Handler {
        Response handle(Call call);
    }

    /** A group of commands and the state they keep; its seed part is read at start. */
    public interface Domain {
        void install(Server server);

        void seed(Server server, Map<String, Object> seed);
    }

    /** The one list of domains; each registers its commands. Seeding runs in this order. */
    private static Domain[] newDomains() {
        return new Domain[]{
                new UsersDomain(), new TeamsDomain(), new BoardsDomain(), new RelationsDomain(),
                new PresenceDomain(), new TransactionsDomain(), new MeetsDomain(), new CallLogsDomain(),
                new ChatDomain(), new ToolsDomain()
        };
    }

    /** An error answer: the code and message go to the client as they are. */
    public static final class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request being served: who sent it and what it holds. */
    public static final class Call {
        public final Server server;
        public final Sdk client;
        public final String userId;
        public final Request req;

        Call(Server server, Sdk client, String userId, Request req) {
            this.server = server;
            this.client = client;
            this.userId = userId;
            this.req = req;
        }

        public String str(String key) {
            Object v = req.getParam(key);
            return v == null ? null : String.valueOf(v);
        }

        /** A parameter that must be there, else 400. */
        public String need(String key) {
            String v = str(key);
            if (v == null || v.isEmpty()) {
                throw new Failure(400, "Missing " + key);
            }
            return v;
        }

        public boolean bool(String key) {
            Object v = req.getParam(key);
            return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
        }

        public long num(String key, long def) {
            Object v = req.getParam(key);
            return v instanceof Number ? ((Number) v).longValue() : v == null ? def : Long.parseLong(v.toString());
        }

        /** The target object: the request's object id, else the caller. */
        public String target() {
            return req.getObjectId() != null ? req.getObjectId() : userId;
        }

        /** Subscribes the caller to a topic when the request asks for it. */
        public void subscribe(String topic) {
            if (req.isSubscribe() && req.getId() != null) {
                server.addSubscription(client, req.getId(), topic);
            }
        }
    }

    private static final class Entry {
        final Handler handler;
        final boolean anonymous;

        Entry(Handler handler, boolean anonymous) {
            this.handler = handler;
            this.anonymous = anonymous;
        }
    }

    private static final class Subscription {
        final Sdk client;
        final String id;
        final String topic;

        Subscription(Sdk client, String id, String topic) {
            this.client = client;
            this.id = id;
            this.topic = topic;
        }
    }

    private static Server instance;

    private final Domain[] domains = newDomains();
    private final Map<String, Entry> handlers = new HashMap<>();
    private final Map<Sdk, String> sessions = new IdentityHashMap<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Store store = new Store(this);
    private final Map<String, String> usersByEmail = new HashMap<>();
    /** QR tokens handed out: token -> the user who shows it. */
    final Map<String, String> qrTokens = new HashMap<>();
    private long clockOffset;
    /** While the seed is read, its data all dates from one time, so its order doesn't hang on the clock. */
    private long seedTime;
    private int nextId;

    private Server() {
        for (Domain d : domains) {
            d.install(this);
        }
        on("RETRIEVE_LIST", this::retrieveList);
        Map<String, Object> seed = readSeed();
        seedTime = System.currentTimeMillis();
        for (Domain d : domains) {
            d.seed(this, seed);
        }
        seedTime = 0;
    }

    public static synchronized Server get() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    /** Drops all state and sessions; the next use starts again from the seed data. */
    public static synchronized void reset() {
        instance = null;
    }

    public Store store() {
        return store;
    }

    /** Registers a command that needs a logged-in session (else 401). */
    public void on(String command, Handler handler) {
        handlers.put(command, new Entry(handler, false));
    }

    /** Registers a command that anyone may send. */
    public void onAnonymous(String command, Handler handler) {
        handlers.put(command, new Entry(handler, true));
    }

    public Response dispatch(Sdk client, Request req) {
        return dispatch(client, sessions.get(client), req);
    }

    /** Serves a request as this user's; a service of the server's own sends one with no session. */
    Response dispatch(Sdk client, String userId, Request req) {
        Entry entry = handlers.get(req.getCommand());
        if (entry == null) {
            return Response.error(404, "Unknown command " + req.getCommand());
        }
        if (!entry.anonymous && userId == null) {
            return Response.error(401, "Not logged in");
        }
        try {
            return entry.handler.handle(new Call(this, client, userId, req));
        } catch (Failure f) {
            return Response.error(f.code, f.getMessage());
        } catch (NumberFormatException | ClassCastException e) {
            return Response.error(400, "Bad parameter: " + e.getMessage());
        }
    }

    public String userOf(Sdk client) {
        return sessions.get(client);
    }

    void bind(Sdk client, String userId) {
        sessions.put(client, userId);
        client.linkStateChanged(Sdk.LinkState.LINKED, 0);
    }

    /** Ends the session of this client and its subscriptions. */
    public void unbind(Sdk client) {
        if (sessions.remove(client) != null) {
            client.linkStateChanged(Sdk.LinkState.NONE, 0);
        }
        for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
            if (it.next().client == client) {
                it.remove();
            }
        }
    }

    /** The sessions logged in as this user. */
    List<Sdk> clientsOf(String userId) {
        List<Sdk> clients = new ArrayList<>();
        for (Map.Entry<Sdk, String> e : sessions.entrySet()) {
            if (e.getValue().equals(userId)) {
                clients.add(e.getKey());
            }
        }
        return clients;
    }

    void addSubscription(Sdk client, String id, String topic) {
        subscriptions.add(new Subscription(client, id, topic));
    }

    public void unsubscribe(Sdk client, String id) {
        for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
            Subscription s = it.next();
            if (s.client == client && s.id.equals(id)) {
                it.remove();
            }
        }
    }

    /** Pushes an update to every subscriber of the topic. */
    void publish(String topic, Map<String, Object> content) {
        for (Subscription s : new ArrayList<>(subscriptions)) {
            if (s.topic.equals(topic)) {
                s.client.deliverUpdate(s.id, Response.success(content));
            }
        }
    }

    /** Pushes named events ({event: [{name, ...}]}) to the subscribers of a topic. */
    void publishEvent(String topic, Map<String, Object> event) {
        List<Object> events = new ArrayList<>();
        events.add(event);
        publish(topic, map("event", events));
    }

    /** The server's clock; {@link #advanceClock} lets time pass for codes and tokens that expire. */
    long now() {
        return (seedTime != 0 ? seedTime : System.currentTimeMillis()) + clockOffset;
    }

    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** The code last mailed to this address (a test reads it as the user would read the mail). */
    public String mailedCode(String email) {
        for (Domain d : domains) {
            if (d instanceof UsersDomain) {
                return ((UsersDomain) d).mailedCode(email);
            }
        }
        return null;
    }

    /** The push tokens of the devices this user registered (a test reads them as the push service would). */
    public Object deviceTokens(String userId) {
        return store.props(userId).get("_device_tokens");
    }

    String newId(String prefix) {
        return prefix + "-" + (++nextId);
    }

    String userByEmail(String email) {
        return email == null ? null : usersByEmail.get(email.trim().toLowerCase());
    }

    void indexEmail(String email, String userId) {
        usersByEmail.put(email.trim().toLowerCase(), userId);
    }

    /** Plain list read: {property: [{id}, ...]}; with subscribe, later changes are pushed. */
    private Response retrieveList(Call c) {
        String property = c.need("property");
        String objectId = c.target();
        String itemId = c.req.getItemId();
        List<Object> entries = new ArrayList<>();
        for (String id : store.list(objectId, itemId, property)) {
            entries.add(map("id", id));
        }
        c.subscribe(Store.topic(objectId, itemId, property));
        return Response.success(map(property, entries));
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Response ok(Object... keysAndValues) {
        return Response.success(map(keysAndValues));
    }

    private Map<String, Object> readSeed() {
        try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return toMap(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | org.json.JSONException | NullPointerException e) {
            throw new IllegalStateException("Cannot read the server's seed data", e);
        }
    }

    /** Turns org.json values (from the seed, or sent by the app) into maps, lists and plain values. */
    static Object plain(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.opt(i)));
            }
            return list;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) {
                list.add(plain(o));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }

    static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, plain(o.opt(k)));
        }
        return m;
    }
}
