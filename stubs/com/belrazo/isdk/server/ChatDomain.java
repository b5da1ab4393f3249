// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.map;
import static com.belrazo.isdk.server.Server.ok;

/**
 * Conversations as their members use them: creating one with members, inviting (status 10 until
 * the invitee accepts or declines), renaming, leaving, removing a member, deleting it, each
 * member's notification level, the messages (the board's "feeds" list: items with text, actor
 * and time, which raise the other members' unread counts) and message search.
 */
final class ChatDomain implements Server.Domain {
    static final long INVITED = 10;
    static final long JOINED = 0;

    @Override
    public void install(Server s) {
        s.on("BOARD_CREATE", c -> {
            List<String> members = users(c);
            if (!members.contains(c.userId)) {
                members.add(0, c.userId);
            }
            if (members.size() < 2) {
                throw new Server.Failure(400, "A conversation needs another member");
            }
            String name = c.str("name") == null ? "" : c.str("name");
            return ok("board_id", BoardsDomain.createBoard(c.server, null, name, c.userId, members,
                    map("isconversation", !c.bool("is_group"), "type", c.bool("is_group") ? 0 : 2)));
        });
        s.on("BOARD_INVITE", c -> {
            String board = member(c, true);
            for (String user : users(c)) {
                if (c.server.store().list(board, "", "members").contains(user)) {
                    continue;
                }
                BoardsDomain.addMember(c.server, board, user, false);
                setStatus(c.server, board, user, INVITED);
            }
            return ok();
        });
        s.on("BOARD_ACCEPT", c -> {
            String board = member(c, false);
            if (status(c.server, board, c.userId) != INVITED) {
                throw new Server.Failure(400, "No invitation to accept");
            }
            setStatus(c.server, board, c.userId, JOINED);
            return ok();
        });
        s.on("BOARD_DECLINE", c -> {
            String board = member(c, false);
            if (status(c.server, board, c.userId) != INVITED) {
                throw new Server.Failure(400, "No invitation to decline");
            }
            removeMember(c.server, board, c.userId);
            return ok();
        });
        s.on("BOARD_LEAVE", c -> {
            removeMember(c.server, member(c, false), c.userId);
            return ok();
        });
        s.on("BOARD_REMOVE_MEMBER", c -> {
            String board = owner(c);
            String user = c.need("user_id");
            if (!c.server.store().list(board, "", "members").contains(user)) {
                throw new Server.Failure(404, "Not a member");
            }
            removeMember(c.server, board, user);
            return ok();
        });
        s.on("BOARD_DELETE", c -> {
            String board = owner(c);
            for (String user : c.server.store().list(board, "", "members")) {
                removeMember(c.server, board, user);
            }
            c.server.store().remove(board);
            return ok();
        });
        s.on("BOARD_UPDATE", c -> {
            String board = member(c, true);
            Map<String, Object> p = c.server.store().props(board);
            if (c.str("name") != null) {
                if (c.str("name").trim().isEmpty()) {
                    throw new Server.Failure(400, "A name can't be blank");
                }
                p.put("name", c.str("name").trim());
            }
            Object tags = c.req.getParam("tags");
            if (tags instanceof Map) {
                // Each entry is a tag item {name, value} in the board's "tags" list, one per name.
                for (Map.Entry<?, ?> t : ((Map<?, ?>) tags).entrySet()) {
                    String id = "tag-" + t.getKey();
                    for (String tag : c.server.store().list(board, "", "tags")) {
                        id = t.getKey().equals(c.server.store().item(board, tag).get("name")) ? tag : id;
                    }
                    c.server.store().item(board, id).putAll(map("name", t.getKey(), "value", String.valueOf(t.getValue())));
                    c.server.store().listAdd(board, "tags", id);
                    c.server.store().touch(board, "tags", id);
                }
            }
            p.put("updated_time", c.server.now());
            touch(c.server, board);
            return ok();
        });
        s.on("USER_UPDATE_BOARD_NOTIFICATION_LEVEL", c -> {
            String board = member(c, false);
            long level = c.num("level", -1);
            if (level < 0 || level > 20) {
                throw new Server.Failure(400, "Bad notification level");
            }
            c.server.store().item(c.userId, board).put("push_notification_level", level);
            c.server.store().touch(c.userId, "boards", board);
            return ok();
        });
        s.on("USER_UPDATE_BOARD_FAVORITE", c -> {
            String board = member(c, false);
            c.server.store().item(c.userId, board).put("is_favorite", c.bool("is_favorite"));
            c.server.store().touch(c.userId, "boards", board);
            return ok();
        });
        s.on("BOARD_READ_OWNER_CAP", c -> {
            String board = member(c, false);
            boolean hasOwner = false;
            for (String user : c.server.store().list(board, "", "members")) {
                hasOwner |= Boolean.TRUE.equals(c.server.store().item(board, user).get("is_owner"));
            }
            return ok("has_board_owner_delegate", !hasOwner);
        });
        s.on("BOARD_CREATE_COMMENT", c -> {
            String board = member(c, true);
            String text = c.need("text").trim();
            if (text.isEmpty()) {
                throw new Server.Failure(400, "Empty message");
            }
            String feed = c.server.newId("feed");
            Map<String, Object> item = c.server.store().item(board, feed);
            item.put("text", text);
            item.put("actor", c.userId);
            item.put("created_time", c.server.now());
            item.put("reply_to", c.str("reply_to"));
            item.put("sequence", (long) c.server.store().list(board, "", "feeds").size() + 1);
            c.server.store().props(board).put("updated_time", c.server.now());
            c.server.store().props(board).put("last_feed_timestamp", c.server.now());
            for (String user : c.server.store().list(board, "", "members")) {
                Map<String, Object> ub = c.server.store().item(user, board);
                if (!user.equals(c.userId)) {
                    Object n = ub.get("feed_unread_count");
                    ub.put("feed_unread_count", (n instanceof Number ? ((Number) n).longValue() : 0) + 1);
                }
            }
            c.server.store().listAdd(board, "feeds", feed);
            touch(c.server, board);
            return ok("feed_id", feed);
        });
        s.on("SEARCH_FEED", c -> {
            String keyword = c.need("keyword").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (String board : c.server.store().list(c.userId, "", "boards")) {
                for (String feed : c.server.store().list(board, "", "feeds")) {
                    Object text = c.server.store().read(board, feed, "text", c.userId);
                    if (text != null && text.toString().toLowerCase().contains(keyword)) {
                        found.add(map("board_id", board, "id", feed));
                    }
                }
            }
            return ok("feeds", found);
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
    }

    /** The user ids to add: user_ids as they are, emails looked up (404 for an unknown one). */
    @SuppressWarnings("unchecked")
    private static List<String> users(Server.Call c) {
        List<String> users = new ArrayList<>();
        Object ids = c.req.getParam("user_ids");
        if (ids instanceof List) {
            for (Object id : (List<Object>) ids) {
                if (c.server.store().find(String.valueOf(id)) == null) {
                    throw new Server.Failure(404, "No such user " + id);
                }
                users.add(String.valueOf(id));
            }
        }
        Object emails = c.req.getParam("emails");
        if (emails instanceof List) {
            for (Object email : (List<Object>) emails) {
                String id = c.server.userByEmail(String.valueOf(email));
                if (id == null) {
                    throw new Server.Failure(404, "No user with email " + email);
                }
                users.add(id);
            }
        }
        Object teams = c.req.getParam("team_ids");
        if (teams instanceof List) {
            for (Object team : (List<Object>) teams) {
                if (c.server.store().find(String.valueOf(team)) == null) {
                    throw new Server.Failure(404, "No such team " + team);
                }
                users.addAll(c.server.store().list(String.valueOf(team), "", "members"));
            }
        }
        List<String> unique = new ArrayList<>();
        for (String u : users) {
            if (!unique.contains(u)) {
                unique.add(u);
            }
        }
        return unique;
    }

    /** The request's board when the caller is a member (a joined one when asked), else 404/403. */
    private static String member(Server.Call c, boolean joined) {
        String board = c.need("board_id");
        if (c.server.store().find(board) == null || c.server.store().props(board).get("board_id") == null) {
            throw new Server.Failure(404, "No such board");
        }
        if (!c.server.store().list(board, "", "members").contains(c.userId)) {
            throw new Server.Failure(403, "Not a member of the board");
        }
        if (joined && status(c.server, board, c.userId) != JOINED) {
            throw new Server.Failure(403, "The invitation is not accepted yet");
        }
        return board;
    }

    private static String owner(Server.Call c) {
        String board = member(c, true);
        if (!Boolean.TRUE.equals(c.server.store().item(board, c.userId).get("is_owner"))) {
            throw new Server.Failure(403, "Only the owner may do that");
        }
        return board;
    }

    private static long status(Server s, String board, String user) {
        Object v = s.store().item(board, user).get("status");
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static void setStatus(Server s, String board, String user, long status) {
        s.store().item(board, user).put("status", status);
        s.store().item(user, board).put("status", status);
        s.store().touch(board, "members", user);
        touch(s, board);
    }

    private static void removeMember(Server s, String board, String user) {
        s.store().listRemove(board, "members", user);
        s.store().props(board).put("total_members", (long) s.store().list(board, "", "members").size());
        s.store().listRemove(user, "boards", board);
        touch(s, board);
    }

    /** Tells every member's board list that the board changed. */
    private static void touch(Server s, String board) {
        for (String user : s.store().list(board, "", "members")) {
            s.store().touch(user, "boards", board);
        }
    }
}
