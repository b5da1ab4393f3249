// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.map;
import static com.belrazo.isdk.server.Server.ok;

/**
 * Presence: each user's status (100 available, 200 busy, 300 offline, 400 out of office) with a
 * title and message, and an out-of-office period. Changes are pushed to the "presence" topic.
 */
final class PresenceDomain implements Server.Domain {
    static final int AVAILABLE = 100, OFFLINE = 300, OUT_OF_OFFICE = 400;

    @Override
    public void install(Server s) {
        s.on("SUBSCRIBE_PRESENCE", c -> {
            c.subscribe("presence");
            return ok();
        });
        s.on("QUERY_PRESENCE", c -> {
            List<Object> statuses = new ArrayList<>();
            Object ids = c.req.getParam("user_ids");
            for (Object id : ids instanceof List ? (List<?>) ids : new ArrayList<>()) {
                if (c.server.store().find(String.valueOf(id)) != null) {
                    statuses.add(status(c.server, String.valueOf(id)));
                }
            }
            return ok("statuses", statuses);
        });
        s.on("SET_PRESENCE", c -> {
            int status = (int) c.num("status", 0);
            if (status != AVAILABLE && status != 200 && status != OFFLINE) {
                throw new Server.Failure(400, "Unknown status " + status);
            }
            Map<String, Object> me = c.server.store().props(c.userId);
            me.put("_presence", status);
            me.put("presence_title", c.str("title"));
            me.put("presence_message", c.str("message"));
            return changed(c);
        });
        s.on("SET_OUT_OF_OFFICE", c -> {
            long start = c.num("start_time", 0), end = c.num("end_time", 0);
            Map<String, Object> me = c.server.store().props(c.userId);
            if (start == 0 && end == 0) {
                me.remove("out_of_office_start_time");
                me.remove("out_of_office_end_time");
                me.remove("out_of_office_message");
                return changed(c);
            }
            if (end != 0 && end <= start) {
                throw new Server.Failure(400, "The period ends before it starts");
            }
            me.put("out_of_office_start_time", start);
            me.put("out_of_office_end_time", end);
            try {
                me.put("out_of_office_message", new JSONObject().put("index", c.num("index", -1))
                        .put("content", c.str("message")).toString());
            } catch (JSONException e) {
                throw new Server.Failure(400, "Bad message");
            }
            return changed(c);
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
    }

    private static com.belrazo.isdk.protocol.Response changed(Server.Call c) {
        List<Object> statuses = new ArrayList<>();
        statuses.add(status(c.server, c.userId));
        c.server.publish("presence", map("statuses", statuses));
        c.server.store().touchRefs(c.userId);
        return ok();
    }

    /** A user's status now: out of office during the period, else as set, else by session. */
    static Map<String, Object> status(Server s, String userId) {
        Map<String, Object> u = s.store().props(userId);
        long start = number(u.get("out_of_office_start_time")), end = number(u.get("out_of_office_end_time"));
        long now = s.now();
        boolean ooo = start > 0 && start <= now && (end == 0 || now < end);
        int status;
        if (ooo) {
            status = OUT_OF_OFFICE;
        } else if (u.get("_presence") != null) {
            status = (Integer) u.get("_presence");
        } else {
            status = s.clientsOf(userId).isEmpty() ? OFFLINE : AVAILABLE;
        }
        return map("user_id", userId, "status", status, "start_time", start, "end_time", end,
                "title", u.get("presence_title"), "message", u.get("presence_message"),
                "out_of_office_message", u.get("out_of_office_message"), "is_ooo_enabled", ooo);
    }

    private static long number(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }
}
