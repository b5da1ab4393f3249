// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.Map;

import static com.belrazo.isdk.server.Server.ok;

/**
 * Call logs: a call made shows in the caller's "call_logs" list (outgoing) and, for a known
 * callee, in the callee's (incoming, type 20: a call from a user), under one call id. Ending a call
 * (status 200 and above) stamps its end time on both entries. A call's outcome can be posted to its
 * board as a feed.
 */
final class CallLogsDomain implements Server.Domain {
    static final int ENDED = 200;
    /** The callee refused the call. */
    static final int DECLINED = 210;

    @Override
    public void install(Server s) {
        s.on("CREATE_CALL_LOG", c -> {
            String id = c.server.newId("call");
            String peer = c.str("peer_user_id");
            boolean knownPeer = peer != null && c.server.store().find(peer) != null;
            entry(c, c.userId, id, peer, true);
            if (knownPeer && !peer.equals(c.userId)) {
                entry(c, peer, id, c.userId, false);
            }
            return ok("call_id", id);
        });
        s.on("UPDATE_CALL_LOG", c -> {
            String id = c.req.getItemId();
            if (!c.server.store().list(c.userId, "", "call_logs").contains(id)) {
                throw new Server.Failure(404, "No such call");
            }
            int status = (int) c.num("status", 0);
            Map<String, Object> mine = c.server.store().item(c.userId, id);
            for (String user : new String[]{c.userId, (String) mine.get("peer_user_id")}) {
                Map<String, Object> log = c.server.store().findItem(user, id);
                if (log != null) {
                    log.put("status", status);
                    for (String key : new String[]{"session_key", "board_id"}) {
                        if (c.str(key) != null) {
                            log.put(key, c.str(key));
                        }
                    }
                    if (status >= ENDED) {
                        log.put("end_time", c.server.now());
                    }
                    c.server.store().touch(user, "call_logs", id);
                }
            }
            String board = (String) mine.get("board_id");
            if (status == DECLINED && board != null && c.server.store().list(board, "", "members").contains(c.userId)
                    && !c.userId.equals(c.server.store().props(board).get("meet_host"))) {
                // Declining a call declines the invitation to its meet.
                c.server.store().listRemove(board, "members", c.userId);
                c.server.store().listRemove(c.userId, "boards", board);
            }
            return ok();
        });
        s.on("CREATE_CALL_FEED", c -> {
            String board = c.need("board_id");
            if (!c.server.store().list(board, "", "members").contains(c.userId)) {
                throw new Server.Failure(404, "No such board");
            }
            String feed = c.server.newId("feed");
            Map<String, Object> item = c.server.store().item(board, feed);
            item.put("type", "call");
            item.put("call_id", c.req.getItemId());
            item.put("call_status", c.num("status", 0));
            item.put("actor", c.userId);
            item.put("created_time", c.server.now());
            c.server.store().listAdd(board, "feeds", feed);
            return ok("feed_id", feed);
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
    }

    private static void entry(Server.Call c, String owner, String id, String peer, boolean outgoing) {
        Map<String, Object> log = c.server.store().item(owner, id);
        log.put("call_id", id);
        log.put("type", outgoing ? c.num("type", 0) : 20L);
        log.put("status", c.num("status", 0));
        log.put("session_key", c.str("session_key"));
        log.put("board_id", c.str("board_id"));
        log.put("is_outgoing", outgoing);
        log.put("start_time", c.server.now());
        log.put("created_time", c.server.now());
        log.put("sequence", (long) c.server.store().list(owner, "", "call_logs").size() + 1);
        log.put("peer_user_id", peer);
        if (peer != null && c.server.store().find(peer) != null) {
            Map<String, Object> p = c.server.store().props(peer);
            log.put("peer_first_name", p.get("first_name"));
            log.put("peer_last_name", p.get("last_name"));
        }
        log.put("peer_sip_address", outgoing ? c.str("peer_sip_address") : null);
        c.server.store().listAdd(owner, "call_logs", id);
    }
}
