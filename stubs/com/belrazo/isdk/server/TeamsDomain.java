// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.map;
import static com.belrazo.isdk.server.Server.ok;

/**
 * Teams of an org (type 10) with their members, the org's member directory (SEARCH_ORG_MEMBER)
 * and the org's event subscription.
 */
final class TeamsDomain implements Server.Domain {

    @Override
    public void install(Server s) {
        s.on("SEARCH_ORG_MEMBER", c -> searchMembers(c));
        s.on("SUBSCRIBE_GROUP", c -> {
            String org = c.target();
            if (!org.equals(c.server.store().props(c.userId).get("org_id"))) {
                throw new Server.Failure(403, "Not a member of " + org);
            }
            c.subscribe("group:" + org);
            c.server.publishEvent("group:" + org, map("name", "GROUP_SUBSCRIBED"));
            return ok();
        });
        s.on("UNSUBSCRIBE_GROUP", c -> {
            c.server.unsubscribe(c.client, String.valueOf(c.req.getId()));
            return ok();
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
        for (Object o : (List<?>) seed.get("teams")) {
            Map<String, Object> t = (Map<String, Object>) o;
            String id = (String) t.get("id"), org = (String) t.get("org_id");
            Map<String, Object> p = s.store().props(id);
            p.put("name", t.get("name"));
            p.put("type", 10);
            p.put("org_id", org);
            s.store().item(org, id).put("_ref", id);
            s.store().listAdd(org, "groups", id);
            for (Object m : (List<?>) t.get("members")) {
                addMember(s, id, (String) m, m.equals(t.get("owner")));
            }
        }
    }

    static void addMember(Server s, String team, String userId, boolean owner) {
        Map<String, Object> t = s.store().props(team);
        Map<String, Object> m = s.store().item(team, userId);
        m.put("user_id", userId);
        m.put("_ref", userId);
        m.put("team_id", team);
        m.put("team_name", t.get("name"));
        m.put("is_owner", owner);
        m.put("org_id", t.get("org_id"));
        m.put("org_name", s.store().props((String) t.get("org_id")).get("name"));
        for (String other : s.store().list(team, "", "members")) {
            BoardsDomain.linkContacts(s, userId, other);
        }
        s.store().listAdd(team, "members", userId);
        s.store().item(userId, team).put("_ref", team);
        s.store().listAdd(userId, "groups", team);
        List<String> teams = s.store().list(userId, "", "teams");
        teams.add(team);
        s.store().props(userId).put("teams", teams);
    }

    /**
     * A page of the org's members, by sequence after "start", matching the keyword; its clients
     * (members of no org) only with include_relation_user.
     */
    private Response searchMembers(Server.Call c) {
        String org = c.target();
        String keyword = c.str("keyword") == null ? "" : c.str("keyword").toLowerCase();
        long start = c.num("start", 0), limit = c.num("limit", 100);
        List<Object> found = new ArrayList<>();
        for (String id : c.server.store().list(org, "", "members")) {
            long sequence = ((Number) c.server.store().item(org, id).get("sequence")).longValue();
            if (sequence <= start || found.size() >= limit) {
                continue;
            }
            if (!c.bool("include_relation_user") && c.server.store().props(id).get("org_id") == null) {
                continue;
            }
            String text = c.server.store().read(org, id, "name", c.userId) + " "
                    + c.server.store().read(org, id, "email", c.userId);
            if (text.toLowerCase().contains(keyword)) {
                found.add(map("id", id));
            }
        }
        return ok("group_users", found);
    }
}
