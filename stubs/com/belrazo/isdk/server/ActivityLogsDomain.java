// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.Map;

import static com.belrazo.isdk.server.Server.ok;

/**
 * The activity log: each activity the app posts (category, action, the user's email and its JSON
 * details) is kept, stamped with its time, in the user's "activity_logs" list.
 */
final class ActivityLogsDomain implements Server.Domain {

    @Override
    public void install(Server s) {
        s.on("CREATE_ACTIVITY_LOG", c -> {
            String id = c.server.newId("activity");
            Map<String, Object> log = c.server.store().item(c.userId, id);
            log.put("category", c.need("category"));
            log.put("action", c.need("action"));
            log.put("email", c.str("email"));
            log.put("data", c.str("data"));
            log.put("created_time", c.server.now());
            c.server.store().listAdd(c.userId, "activity_logs", id);
            return ok("activity_id", id);
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
    }
}
