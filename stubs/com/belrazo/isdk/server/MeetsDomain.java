// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.map;
import static com.belrazo.isdk.server.Server.ok;

/**
 * Meets, as far as this layer reaches: each user's personal meeting room, a board found by its
 * meet key.
 */
final class MeetsDomain implements Server.Domain {
    /** Personal rooms by meet key. */
    private final Map<String, String> rooms = new java.util.HashMap<>();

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
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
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
