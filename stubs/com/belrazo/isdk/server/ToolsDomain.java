// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.ok;

/**
 * The binder tools' commands: files (an object each, with its pages as items of it, listed as
 * items standing for it in the board's "files"; a file put into a board also posts a message
 * with its name); to-dos (an object each, listed as items standing for it in the
 * board's "todos" and in its creator's and assignee's own "todos"); and the user's activity log
 * (each event an item of the user's "activity_logs" list with its category, action, email, data
 * and time).
 */
final class ToolsDomain implements Server.Domain {

    @Override
    public void install(Server s) {
        s.on("BOARD_UPLOAD_FILE", c -> {
            String board = member(c, c.need("board_id"));
            Object data = c.req.getParam("data");
            int size = data instanceof byte[] ? ((byte[]) data).length : 0;
            String name = c.need("name").trim();
            String id = createFile(c.server, board, name, c.userId, c.str("folder_id"));
            c.server.store().props(id).put("size", (long) size);
            addPage(c.server, id, name.toLowerCase().endsWith(".html") ? 60L : 0L);
            return ok("file_id", id);
        });
        s.on("BOARD_FILE_EXISTS", c -> ok("exists", fileNamed(c.server, member(c, c.need("board_id")), c.need("name")) != null));
        s.on("BOARD_CREATE_FILE_FROM_PAGES", c -> {
            String board = member(c, c.need("board_id"));
            String name = c.need("name").trim();
            if (name.isEmpty()) {
                throw new Server.Failure(400, "A file needs a name");
            }
            if (fileNamed(c.server, board, name) != null) {
                throw new Server.Failure(409, "A file named " + name + " exists");
            }
            List<Map<String, Object>> pages = new ArrayList<>();
            Object ids = c.req.getParam("pages");
            for (Object ref : ids instanceof List ? (List<?>) ids : new ArrayList<>()) {
                String[] fp = String.valueOf(ref).split("/");
                if (fp.length != 2 || !c.server.store().list(board, "", "files").contains(fp[0])
                        || !c.server.store().list(fp[0], "", "pages").contains(fp[1])) {
                    throw new Server.Failure(404, "No such page " + ref);
                }
                pages.add(c.server.store().item(fp[0], fp[1]));
            }
            if (pages.isEmpty()) {
                throw new Server.Failure(400, "A file needs pages");
            }
            String id = createFile(c.server, board, name, c.userId, null);
            for (int i = 0; i < pages.size(); i++) {
                addPage(c.server, id, ((Number) pages.get(i).get("file_type")).longValue()).put("source", ids == null ? null : ((List<?>) ids).get(i));
            }
            return ok("file_id", id);
        });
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
        for (Object o : (List<?>) seed.get("files")) {
            Map<String, Object> f = (Map<String, Object>) o;
            String id = (String) f.get("id");
            s.store().props(id).put("name", f.get("name"));
            s.store().props(id).put("creator", f.get("owner"));
            s.store().item((String) f.get("board"), id).put("_ref", id);
            s.store().listAdd((String) f.get("board"), "files", id);
            for (int i = 0; i < ((Number) f.get("pages")).intValue(); i++) {
                addPage(s, id, 0L);
            }
        }
    }

    /** Makes a file in the board and posts a message with its name. */
    static String createFile(Server s, String board, String name, String creator, String folder) {
        String id = s.newId("file");
        Map<String, Object> file = s.store().props(id);
        file.put("board_id", board);
        file.put("name", name);
        file.put("creator", creator);
        file.put("folder_id", folder);
        file.put("created_time", s.now());
        s.store().item(board, id).put("_ref", id);
        s.store().listAdd(board, "files", id);
        String feed = s.newId("feed");
        Map<String, Object> item = s.store().item(board, feed);
        item.put("text", name);
        item.put("actor", creator);
        item.put("file_id", id);
        item.put("created_time", s.now());
        item.put("sequence", (long) s.store().list(board, "", "feeds").size() + 1);
        s.store().listAdd(board, "feeds", feed);
        for (String user : s.store().list(board, "", "members")) {
            s.store().touch(user, "boards", board);
        }
        return id;
    }

    /** A page of the type given (0 a document page, 60 a web page), numbered after the others. */
    private static Map<String, Object> addPage(Server s, String file, long type) {
        String page = s.newId("page");
        Map<String, Object> p = s.store().item(file, page);
        p.put("file_type", type);
        p.put("page_number", (long) s.store().list(file, "", "pages").size() + 1);
        s.store().listAdd(file, "pages", page);
        return p;
    }

    /** The board's file of this name (case aside), or null. */
    private static String fileNamed(Server s, String board, String name) {
        for (String file : s.store().list(board, "", "files")) {
            if (name.trim().equalsIgnoreCase(String.valueOf(s.store().props(file).get("name")))) {
                return file;
            }
        }
        return null;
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
