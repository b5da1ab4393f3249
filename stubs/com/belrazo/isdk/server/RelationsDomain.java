// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import com.belrazo.isdk.protocol.Response;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.ok;

/**
 * Relations between users (an invitation, made and then confirmed (sent), or a QR token that
 * relates at once) and the contacts they bring. Each side holds the relation as an item of its
 * "relations" list: user_id and _ref name the other user, status is 0 until confirmed and 100
 * once confirmed. A confirmed relation gets a board with both users. A client (a user of no org)
 * related to an org's user joins that org's members, with the relation's status.
 */
final class RelationsDomain implements Server.Domain {
    static final int INIT = 0;
    static final int ACTIVE = 100;

    @Override
    public void install(Server s) {
        s.on("CREATE_RELATION", c -> {
            String email = c.need("email");
            String peer = c.server.userByEmail(email);
            if (peer == null) {
                // Invites someone the server doesn't know yet: a client user with no password.
                peer = UsersDomain.createUser(c.server, null, null, email, null, c.str("first_name"), c.str("last_name"));
                if (c.str("unique_id") != null) {
                    c.server.store().props(peer).put("unique_id", c.str("unique_id"));
                }
            }
            return ok("relation_id", relate(c.server, null, c.userId, peer, false));
        });
        s.on("CREATE_RELATION_VIA_QR_TOKEN", c -> {
            String owner = c.server.qrTokens.get(c.need("qr_token"));
            if (owner == null) {
                throw new Server.Failure(404, "Invalid QR token");
            }
            return ok("relation_id", relate(c.server, null, owner, c.userId, true));
        });
        s.on("CONFIRM_RELATION", c -> confirm(c));
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
        for (Object o : (List<?>) seed.get("relations")) {
            Map<String, Object> r = (Map<String, Object>) o;
            relate(s, (String) r.get("id"), (String) r.get("inviter"), (String) r.get("invitee"), Boolean.TRUE.equals(r.get("confirmed")));
        }
    }

    /** Relates two users; returns the relation id. 400 for oneself, 409 when they are related. */
    static String relate(Server s, String id, String inviter, String invitee, boolean confirmed) {
        if (inviter.equals(invitee)) {
            throw new Server.Failure(400, "Cannot relate to oneself");
        }
        for (String other : s.store().list(inviter, "", "relations")) {
            if (invitee.equals(s.store().item(inviter, other).get("user_id"))) {
                throw new Server.Failure(409, "Relation already exists");
            }
        }
        if (id == null) {
            id = s.newId("relation");
        }
        side(s, inviter, invitee, id, true);
        side(s, invitee, inviter, id, false);
        joinOrg(s, inviter, invitee, INIT);
        if (confirmed) {
            activate(s, id, inviter, invitee);
        }
        return id;
    }

    private static void side(Server s, String owner, String other, String id, boolean inviter) {
        Map<String, Object> item = s.store().item(owner, id);
        item.put("user_id", other);
        item.put("_ref", other);
        item.put("status", INIT);
        item.put("relation_type", 1);
        item.put("is_inviter", inviter);
        item.put("created_time", s.now());
        s.store().listAdd(owner, "relations", id);
    }

    private Response confirm(Server.Call c) {
        String id = c.need("relation_id");
        Map<String, Object> mine = c.server.store().findItem(c.userId, id);
        if (mine == null || !c.server.store().list(c.userId, "", "relations").contains(id)) {
            throw new Server.Failure(404, "No such relation");
        }
        String peer = (String) mine.get("user_id");
        if (mine.get("status").equals(ACTIVE)) {
            throw new Server.Failure(409, "Relation already confirmed");
        }
        return ok("board_id", activate(c.server, id, peer, c.userId));
    }

    /** Confirms both sides, relates the two as contacts and opens their relation board. */
    private static String activate(Server s, String id, String a, String b) {
        String board = BoardsDomain.createBoard(s, null, "", a, java.util.Arrays.asList(a, b),
                Collections.<String, Object>singletonMap("is_relation", true));
        for (String[] side : new String[][]{{a, b}, {b, a}}) {
            Map<String, Object> item = s.store().item(side[0], id);
            item.put("status", ACTIVE);
            item.put("board_id", board);
            s.store().touch(side[0], "relations", id);
        }
        joinOrg(s, a, b, ACTIVE);
        joinOrg(s, b, a, ACTIVE);
        return board;
    }

    /** A client related to a user of an org is (with this status) one of the org's members. */
    private static void joinOrg(Server s, String orgUser, String client, int status) {
        Object org = s.store().props(orgUser).get("org_id");
        if (org == null || s.store().props(client).get("org_id") != null) {
            return;
        }
        List<String> members = s.store().list((String) org, "", "members");
        Map<String, Object> member = s.store().item((String) org, client);
        member.put("user_id", client);
        member.put("_ref", client);
        member.put("status", status);
        if (!members.contains(client)) {
            member.put("sequence", (long) members.size() + 1);
            s.store().listAdd((String) org, "members", client);
        } else {
            s.store().touch((String) org, "members", client);
        }
    }
}
