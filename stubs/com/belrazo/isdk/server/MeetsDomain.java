// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.map;
import static com.belrazo.isdk.server.Server.ok;

/**
 * Meets: each user's personal meeting room, a board found by its meet key; scheduled and instant
 * meets (a board with is_meet) that start, are joined, invited to, answered, edited, deleted and
 * ended (an auto-recorded meet's recording then a file of its board, posted to its conversation);
 * and each live meet's rosters, items of its board under "rosters", whose changes are pushed as
 * events {type, roster_id} to the topic "meet:" + board (the meet engine listens there).
 */
final class MeetsDomain implements Server.Domain {
    /** Personal rooms by meet key. */
    private final Map<String, String> rooms = new java.util.HashMap<>();
    /** Meet keys are never given twice, not even by a server started again. */
    private static final java.util.concurrent.atomic.AtomicLong NEXT_KEY = new java.util.concurrent.atomic.AtomicLong(200000000);
    /** Scheduled and instant meets by meet key. */
    private final Map<String, String> meets = new java.util.HashMap<>();
    private String domain;

    @Override
    public void install(Server s) {
        s.on("CHECK_PERSONAL_ROOM", c -> ok("board_id", room(c)));
        s.on("SUBSCRIBE_PERSONAL_MEET_ROOM", c -> {
            String board = room(c);
            c.subscribe("room:" + board);
            return ok("board_id", board);
        });
        s.on("UNSUBSCRIBE_PERSONAL_MEET_ROOM", c -> {
            c.server.unsubscribe(c.client, c.req.getId());
            return ok();
        });
        s.on("SCHEDULE_MEET", c -> {
            long start = c.num("scheduled_start_time", 0), end = c.num("scheduled_end_time", 0);
            if (end <= start) {
                throw new Server.Failure(400, "The meet ends before it starts");
            }
            Object org = c.server.store().props(c.userId).get("org_id");
            Object max = org == null ? null : c.server.store().props((String) org).get("plan_max_meet_duration");
            if (max instanceof Number && ((Number) max).longValue() > 0 && end - start > ((Number) max).longValue()) {
                throw new Server.Failure(413, "The plan does not allow meets this long");
            }
            String board = newMeet(c, c.need("name"), false);
            Map<String, Object> p = c.server.store().props(board);
            p.put("scheduled_start_time", start);
            p.put("scheduled_end_time", end);
            p.put("meet_agenda", c.str("agenda"));
            p.put("meet_original_board_id", c.str("board_id"));
            return ok("board_id", board, "session_key", p.get("meet_session_key"));
        });
        s.on("START_MEET", c -> {
            String board = c.str("session_key") == null ? newMeet(c, c.need("topic"), c.bool("call_flag")) : meet(c, false);
            Map<String, Object> p = c.server.store().props(board);
            if (!c.server.store().list(board, "", "members").contains(c.userId)) {
                throw new Server.Failure(403, "Not a member of the meet");
            }
            if (Boolean.TRUE.equals(p.get("is_meet_started"))) {
                throw new Server.Failure(409, "The meet has already started");
            }
            p.put("is_meet_started", true);
            p.put("meet_start_time", c.server.now());
            p.put("meet_host", c.userId);
            for (String m : c.server.store().list(board, "", "members")) {
                c.server.store().item(board, m).put("is_host", m.equals(c.userId));
            }
            c.subscribe("meet:" + board);
            roster(c, board, c.userId, 2, 1025);
            c.server.store().touchRefs(board);
            return ok("board_id", board, "session_key", p.get("meet_session_key"));
        });
        s.on("JOIN_MEET", c -> {
            String board = meet(c, true);
            if (!c.server.store().list(board, "", "members").contains(c.userId)) {
                BoardsDomain.addMember(c.server, board, c.userId, false);
            }
            c.subscribe("meet:" + board);
            roster(c, board, c.userId, 2, 1025);
            return ok("board_id", board, "session_key", c.str("session_key"));
        });
        s.on("UPDATE_ROSTER", c -> {
            String board = meet(c, true);
            Map<String, Object> r = c.server.store().findItem(board, "roster-" + c.userId);
            if (r == null || !Integer.valueOf(2).equals(r.get("invite_response"))) {
                throw new Server.Failure(404, "Not in the meet");
            }
            if (c.req.getParam("voip") != null) {
                r.put("is_in_voip_session", c.bool("voip"));
            }
            if (c.req.getParam("muted") != null) {
                r.put("is_voip_muted", c.bool("muted"));
            }
            event(c.server, board, 1026, "roster-" + c.userId);
            return ok();
        });
        s.on("LEAVE_MEET", c -> {
            String board = meet(c, true);
            roster(c, board, c.userId, 3, 1027);
            return ok();
        });
        s.on("END_MEET", c -> {
            String board = meet(c, true);
            Map<String, Object> p = c.server.store().props(board);
            Map<String, Object> mine = c.server.store().findItem(board, "roster-" + c.userId);
            boolean joined = mine != null && Integer.valueOf(2).equals(mine.get("invite_response"));
            if (!c.userId.equals(p.get("meet_host")) && !(c.bool("force") && joined)) {
                throw new Server.Failure(403, "Only the host ends the meet");
            }
            p.put("is_meet_ended", true);
            p.put("meet_end_time", c.server.now());
            for (String r : c.server.store().list(board, "", "rosters")) {
                c.server.store().item(board, r).put("invite_response", 3);
                c.server.store().item(board, r).put("is_in_voip_session", false);
            }
            if (Boolean.TRUE.equals(p.get("auto_record"))) {
                // The recording is a file of the meet's board, posted to its conversation.
                String file = ToolsDomain.createFile(c.server, board, p.get("meet_topic") + ".mp4", (String) p.get("meet_host"), null);
                Map<String, Object> f = c.server.store().props(file);
                f.put("binder_id", board);
                f.put("uri", "https://" + domain + "/recordings/" + file);
                p.put("meet_record_resource", file);
                c.server.store().listAdd(board, "recordings", file);
            }
            event(c.server, board, 257, null);
            c.server.store().touchRefs(board);
            return ok();
        });
        s.on("INVITE_TO_MEET", c -> {
            String board = c.str("session_key") != null ? meet(c, true) : meetBoard(c, c.need("board_id"));
            List<String> users = new ArrayList<>(strings(c, "user_ids"));
            for (String email : strings(c, "emails")) {
                String u = c.server.userByEmail(email);
                if (u == null) {
                    throw new Server.Failure(404, "No user with email " + email);
                }
                users.add(u);
            }
            for (String unique : strings(c, "unique_ids")) {
                String u = c.server.store().lookup((String) c.server.store().props(c.userId).get("org_id"), unique, "user_id", c.userId);
                if (u == null) {
                    throw new Server.Failure(404, "No user with unique id " + unique);
                }
                users.add(u);
            }
            String org = (String) c.server.store().props(c.userId).get("org_id");
            for (String name : strings(c, "groups")) {
                String team = null;
                for (String g : org == null ? new ArrayList<String>() : c.server.store().list(org, "", "groups")) {
                    team = name.equals(c.server.store().props(g).get("name")) ? g : team;
                }
                if (team == null) {
                    throw new Server.Failure(404, "No group named " + name);
                }
                users.addAll(c.server.store().list(team, "", "members"));
            }
            for (String phone : strings(c, "phones")) {
                String u = null;
                for (String m : org == null ? new ArrayList<String>() : c.server.store().list(org, "", "members")) {
                    Object number = c.server.store().props(m).get("phone_number");
                    u = number != null && digits(number).equals(digits(phone)) ? m : u;
                }
                if (u == null) {
                    throw new Server.Failure(404, "No user with phone " + phone);
                }
                users.add(u);
            }
            for (String team : strings(c, "team_ids")) {
                users.addAll(c.server.store().list(team, "", "members"));
            }
            for (String u : users) {
                if (c.server.store().find(u) == null) {
                    throw new Server.Failure(404, "No such user " + u);
                }
                if (!c.server.store().list(board, "", "members").contains(u)) {
                    BoardsDomain.addMember(c.server, board, u, false);
                    c.server.store().item(board, u).put("status", 10);
                    c.server.store().item(u, board).put("status", 10);
                }
                if (Boolean.TRUE.equals(c.server.store().props(board).get("is_meet_started"))
                        && c.server.store().findItem(board, "roster-" + u) == null) {
                    roster(c, board, u, 0, 1025);
                }
            }
            c.server.store().touchRefs(board);
            return ok();
        });
        s.on("RESPOND_MEET", c -> {
            String board = meetBoard(c, c.need("board_id"));
            for (Map<String, Object> m : new Map[]{c.server.store().findItem(board, c.userId), c.server.store().item(c.userId, board)}) {
                m.put("status", c.bool("accept") ? 200 : 20);
            }
            if (!c.bool("accept")) {
                c.server.store().listRemove(c.userId, "boards", board);
            }
            c.server.store().touchRefs(board);
            return ok();
        });
        s.on("UPDATE_MEET", c -> {
            String board = ownMeet(c);
            Map<String, Object> p = c.server.store().props(board);
            for (String[] k : new String[][]{{"name", "meet_topic"}, {"name", "name"}, {"agenda", "meet_agenda"},
                    {"scheduled_start_time", "scheduled_start_time"}, {"scheduled_end_time", "scheduled_end_time"},
                    {"auto_record", "auto_record"}}) {
                if (c.req.getParams().containsKey(k[0])) {
                    p.put(k[1], c.req.getParam(k[0]));
                }
            }
            if (((Number) p.get("scheduled_end_time")).longValue() <= ((Number) p.get("scheduled_start_time")).longValue()) {
                throw new Server.Failure(400, "The meet ends before it starts");
            }
            c.server.store().touchRefs(board);
            return ok();
        });
        s.on("DELETE_MEET", c -> {
            String board = ownMeet(c);
            for (String m : c.server.store().list(board, "", "members")) {
                c.server.store().listRemove(m, "boards", board);
            }
            return ok();
        });
    }

    /** A new meet board with the caller as its only member and owner. */
    private String newMeet(Server.Call c, String name, boolean call) {
        String key = String.valueOf(NEXT_KEY.incrementAndGet());
        String board = BoardsDomain.createBoard(c.server, null, name, c.userId, java.util.Collections.singletonList(c.userId),
                map("is_meet", true, "meet_topic", name, "meet_session_key", key, "auto_record", c.bool("auto_record"),
                        "meet_url", "https://" + domain + "/meet/" + key));
        meets.put(key, board);
        if (call) {
            Map<String, Object> tag = c.server.store().item(board, "tag-call");
            tag.put("name", "API_MXCallFlag");
            tag.put("value", "true");
            c.server.store().listAdd(board, "tags", "tag-call");
        }
        return board;
    }

    /** The meet with the request's session key: 404 unknown, 410 ended, 400 not live when live is needed. */
    private String meet(Server.Call c, boolean live) {
        String board = meets.get(c.need("session_key"));
        if (board == null) {
            throw new Server.Failure(404, "No meet with key " + c.str("session_key"));
        }
        Map<String, Object> p = c.server.store().props(board);
        if (Boolean.TRUE.equals(p.get("is_meet_ended"))) {
            throw new Server.Failure(410, "The meet has ended");
        }
        if (live && !Boolean.TRUE.equals(p.get("is_meet_started"))) {
            throw new Server.Failure(400, "The meet has not started");
        }
        return board;
    }

    /** A meet board the caller is a member of, else 404. */
    private static String meetBoard(Server.Call c, String board) {
        Store.Obj o = c.server.store().find(board);
        if (o == null || !Boolean.TRUE.equals(o.props.get("is_meet")) || !o.items.containsKey(c.userId)) {
            throw new Server.Failure(404, "No such meet");
        }
        return board;
    }

    /** A meet of the request's board that the caller owns: 404 unknown, 403 not the owner. */
    private static String ownMeet(Server.Call c) {
        String board = meetBoard(c, c.need("board_id"));
        if (!c.userId.equals(c.server.store().props(board).get("owner"))) {
            throw new Server.Failure(403, "Only the owner changes the meet");
        }
        return board;
    }

    /** Sets a user's roster in a meet (invite response 0 waiting, 2 joined, 3 left) and pushes the event. */
    private static void roster(Server.Call c, String board, String user, int response, int type) {
        String id = "roster-" + user;
        Map<String, Object> r = c.server.store().item(board, id);
        r.put("id", id);
        r.put("user_id", user);
        r.put("_ref", user);
        r.put("is_host", user.equals(c.server.store().props(board).get("meet_host")));
        r.put("invite_response", response);
        if (response != 2) {
            r.put("is_in_voip_session", false);
        }
        c.server.store().listAdd(board, "rosters", id);
        event(c.server, board, type, id);
    }

    private static void event(Server s, String board, int type, String roster) {
        s.publishEvent("meet:" + board, map("type", type, "roster_id", roster));
    }

    private static String digits(Object phone) {
        return String.valueOf(phone).replaceAll("[^0-9]", "");
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Server.Call c, String key) {
        Object v = c.req.getParam(key);
        return v instanceof List ? (List<String>) v : new ArrayList<String>();
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
        domain = (String) seed.get("domain");
        for (Object o : (List<?>) seed.get("users")) {
            Map<String, Object> u = (Map<String, Object>) o;
            String key = (String) u.get("meet_key");
            if (key == null) {
                continue;
            }
            String user = (String) u.get("id");
            String board = BoardsDomain.createBoard(s, "room-" + user, "Personal room", user,
                    java.util.Collections.singletonList(user), map("is_meet", true, "meet_session_key", key,
                            "meet_url", "https://" + seed.get("domain") + "/meet/" + key));
            s.store().props(user).put("personal_room", board);
            s.store().item(user, board).put("meet_session_key", key);
            rooms.put(key, board);
        }
    }

    /** The personal room with the request's meet key, else 404. */
    private String room(Server.Call c) {
        String board = rooms.get(c.need("meet_key"));
        if (board == null) {
            throw new Server.Failure(404, "No room with meet key " + c.str("meet_key"));
        }
        return board;
    }
}
