// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.Map;

import static com.belrazo.isdk.server.Server.ok;

/**
 * The binder tools' commands: to-dos (an object each, listed as items standing for it in the
 * board's "todos" and in its creator's and assignee's own "todos"); and the user's activity log
 * (each event an item of the user's "activity_logs" list with its category, action, email, data
 * and time).
 */
final class ToolsDomain implements Server.Domain {

    @Override
    public void install(Server s) {
        s.on("TODO_CREATE", c -> {
            String board = member(c, c.need("board_id"));
            String name = c.str("name") == null ? "" : c.str("name").trim();
            if (name.isEmpty()) {
                throw new Server.Failure(400, "A to-do needs a title");
            }
            String assignee = c.str("assignee");
            if (assignee != null && !c.server.store().list(board, "", "members").contains(assignee)) {
                throw new Server.Failure(400, "The assignee is not a member of the board");
            }
            String id = c.server.newId("todo");
            Map<String, Object> todo = c.server.store().props(id);
            todo.put("board_id", board);
            todo.put("name", name);
            todo.put("note", c.str("note"));
            todo.put("is_marked", c.bool("is_marked"));
            todo.put("is_completed", false);
            todo.put("due_date", c.num("due_date", 0));
            todo.put("reminder", c.num("reminder", 0));
            todo.put("assignee", assignee);
            todo.put("creator", c.userId);
            todo.put("mentions", c.req.getParam("mentions"));
            todo.put("created_time", c.server.now());
            for (String[] list : new String[][]{{board, "todos"}, {c.userId, "todos"}, {assignee, "todos"}}) {
                if (list[0] != null) {
                    c.server.store().item(list[0], id).put("_ref", id);
                    c.server.store().listAdd(list[0], list[1], id);
                }
            }
            return ok("todo_id", id);
        });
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

    /** The board when the caller is one of its members, else 404 or 403. */
    static String member(Server.Call c, String board) {
        if (c.server.store().find(board) == null || c.server.store().props(board).get("board_id") == null) {
            throw new Server.Failure(404, "No such board");
        }
        if (!c.server.store().list(board, "", "members").contains(c.userId)) {
            throw new Server.Failure(403, "Not a member of the board");
        }
        return board;
    }
}
