// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.map;
import static com.belrazo.isdk.server.Server.ok;

/**
 * Boards (conversations) with their members, each member's user board entry (the "boards" list of
 * the user, which the timeline shows), board search, unread badges, and local boards: a board on
 * the device only until it is synced with its peer.
 */
final class BoardsDomain implements Server.Domain {
    /** The server's domain (the seed's), which boards' email addresses are on. */
    private static String domain;

    @Override
    public void install(Server s) {
        s.on("RETRIEVE_TIMELINE_V1", c -> timeline(c));
        s.on("SEARCH_BOARD", c -> search(c));
        s.on("USER_CLEAR_USERBOARD_UNREAD_BADGE", c -> {
            String ub = c.need("userboard_id");
            Map<String, Object> item = c.server.store().findItem(c.userId, ub);
            if (item == null) {
                throw new Server.Failure(404, "No such board");
            }
            item.put("feed_unread_count", 0L);
            item.put("accessed_time", c.server.now());
            c.server.store().touch(c.userId, "boards", ub);
            return ok();
        });
        s.on("UPDATE_ORG_PUBLIC_BOARD", c -> {
            Map<String, Object> item = c.server.store().findItem(c.target(), c.req.getBoardId());
            if (item == null || !c.server.store().list(c.target(), "", "public_boards").contains(c.req.getBoardId())) {
                throw new Server.Failure(404, "No such public board");
            }
            item.put("accessed_time", c.num("accessed_time", 0));
            return ok();
        });
        s.on("CREATE_LOCAL_BOARD", c -> {
            String peer = c.need("peer_user_id");
            if (c.server.store().find(peer) == null || c.server.store().props(peer).get("email") == null) {
                throw new Server.Failure(404, "No such user");
            }
            Map<String, Object> flags = map("is_local", true, "_peer", peer,
                    "is_relation", c.bool("is_relation"), "isconversation", c.bool("is_conversation"));
            return ok("board_id", createBoard(c.server, null, "", c.userId, Collections.singletonList(c.userId), flags));
        });
        s.on("SYNC_LOCAL_BOARD", c -> {
            String board = localBoard(c, c.req.getObjectId());
            Map<String, Object> props = c.server.store().props(board);
            props.put("is_local", false);
            addMember(c.server, board, (String) props.get("_peer"), false);
            return ok("board_id", board);
        });
        s.on("DELETE_LOCAL_BOARD", c -> {
            String board = localBoard(c, c.need("board_id"));
            c.server.store().listRemove(c.userId, "boards", board);
            c.server.store().remove(board);
            return ok();
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
        domain = (String) seed.get("domain");
        for (Object o : (List<?>) seed.get("boards")) {
            Map<String, Object> b = (Map<String, Object>) o;
            List<String> members = new ArrayList<>();
            for (Object m : (List<?>) b.get("members")) {
                members.add((String) m);
            }
            createBoard(s, (String) b.get("id"), (String) b.get("name"), (String) b.get("owner"), members, map());
            if (b.get("unread") != null) {
                for (String m : members) {
                    s.store().item(m, (String) b.get("id")).put("feed_unread_count", ((Number) b.get("unread")).longValue());
                }
            }
        }
    }

    /** Creates a board with its members; returns its id. */
    static String createBoard(Server s, String id, String name, String owner, List<String> members,
                              Map<String, Object> flags) {
        if (id == null) {
            id = s.newId("board");
        }
        Map<String, Object> p = s.store().props(id);
        p.put("board_id", id);
        p.put("email", id + "@" + domain);
        p.put("name", name);
        p.put("owner", owner);
        p.put("created_time", s.now());
        p.put("updated_time", s.now());
        for (Map.Entry<String, Object> f : flags.entrySet()) {
            p.put(f.getKey(), f.getValue());
        }
        for (String m : members) {
            addMember(s, id, m, m.equals(owner));
        }
        return id;
    }

    /** Adds a member to a board, its user board entry and the contacts it brings. */
    static void addMember(Server s, String board, String userId, boolean owner) {
        Map<String, Object> m = s.store().item(board, userId);
        m.put("user_id", userId);
        m.put("_ref", userId);
        m.put("is_owner", owner);
        m.put("status", 0);
        m.put("is_active_member", true);
        Map<String, Object> ub = s.store().item(userId, board);
        ub.put("board_id", board);
        ub.put("inner_board_id", board);
        ub.put("_ref", board);
        ub.put("is_owner", owner);
        ub.put("status", 0);
        ub.put("access_type", 200);
        ub.put("feed_unread_count", 0L);
        ub.put("accessed_time", s.now());
        for (String other : s.store().list(board, "", "members")) {
            linkContacts(s, userId, other);
        }
        Object boardOwner = s.store().props(board).get("owner");
        if (boardOwner != null && !java.util.Objects.equals(s.store().props(userId).get("org_id"), s.store().props((String) boardOwner).get("org_id"))) {
            s.store().props(board).put("is_external", true);
        }
        s.store().listAdd(board, "members", userId);
        s.store().props(board).put("total_members", (long) s.store().list(board, "", "members").size());
        s.store().listAdd(userId, "boards", board);
        for (String other : s.store().list(board, "", "members")) {
            s.store().touch(other, "boards", board);
        }
    }

    /** Makes two users each other's contacts. */
    static void linkContacts(Server s, String a, String b) {
        if (a.equals(b)) {
            return;
        }
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            Map<String, Object> item = s.store().item(pair[0], pair[1]);
            item.put("user_id", pair[1]);
            item.put("_ref", pair[1]);
            s.store().listAdd(pair[0], "contacts", pair[1]);
        }
    }

    private Response timeline(Server.Call c) {
        String owner = c.target();
        boolean noMeets = c.req.getExcludes().contains("except_meet");
        List<Object> boards = new ArrayList<>();
        for (String id : c.server.store().list(owner, "", "boards")) {
            if (noMeets && Boolean.TRUE.equals(c.server.store().read(owner, id, "is_meet", owner))) {
                continue;
            }
            boards.add(map("id", id, "board_id", id, "real_board_id", id));
        }
        c.subscribe(Store.topic(owner, "", "boards"));
        return ok("boards", boards);
    }

    private Response search(Server.Call c) {
        String keyword = c.str("keyword") == null ? "" : c.str("keyword").toLowerCase();
        long from = c.num("from_index", 0), size = c.num("size", 50);
        List<Object> found = new ArrayList<>();
        int index = 0;
        for (String id : c.server.store().list(c.target(), "", "boards")) {
            Object name = c.server.store().read(c.target(), id, "name", c.userId);
            Object local = c.server.store().read(c.target(), id, "is_local", c.userId);
            if (name == null || Boolean.TRUE.equals(local) || !name.toString().toLowerCase().contains(keyword)) {
                continue;
            }
            if (index++ >= from && found.size() < size) {
                found.add(map("id", id));
            }
        }
        return ok("boards", found);
    }

    /** A local board of the caller, else 404 (unknown) or 400 (already on the server). */
    private static String localBoard(Server.Call c, String board) {
        Map<String, Object> p = board == null ? null : c.server.store().find(board) == null ? null : c.server.store().props(board);
        if (p == null || !c.userId.equals(p.get("owner"))) {
            throw new Server.Failure(404, "No such board");
        }
        if (!Boolean.TRUE.equals(p.get("is_local"))) {
            throw new Server.Failure(400, "Not a local board");
        }
        return board;
    }
}
