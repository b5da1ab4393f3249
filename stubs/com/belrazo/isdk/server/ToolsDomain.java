// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.Map;

import static com.belrazo.isdk.server.Server.ok;

/**
 * The binder tools' commands: the user's activity log (each event an item of the user's
 * "activity_logs" list with its category, action, email, data and time).
 */
final class ToolsDomain implements Server.Domain {

    @Override
    public void install(Server s) {
        s.on("POST_ACTIVITY_LOG", c -> {
            String category = c.need("category"), action = c.need("action");
            Object email = c.server.store().props(c.userId).get("email");
            if (c.str("email") != null && !c.str("email").equalsIgnoreCase(String.valueOf(email))) {
                throw new Server.Failure(403, "Not the signed-in user");
            }
            String id = c.server.newId("log");
            Map<String, Object> log = c.server.store().item(c.userId, id);
            log.put("category", category);
            log.put("action", action);
            log.put("email", email);
            log.put("data", c.str("data") == null ? "" : c.str("data"));
            log.put("created_time", c.server.now());
            c.server.store().listAdd(c.userId, "activity_logs", id);
            return ok("id", id);
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
    }
}
