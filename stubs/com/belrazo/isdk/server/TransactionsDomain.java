// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import com.belrazo.isdk.protocol.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.belrazo.isdk.server.Server.ok;

/**
 * Transactions (approval flows) on boards: a transaction item of the board lists its steps; each
 * step has an assignee, an order number and buttons (actions), and starts at status 0. Submitting
 * a step records an action log and marks it done (20, or the button's step_status such as 30
 * declined); when every step is done the transaction completes (30). Its callback URL is where the
 * app posts the buttons tapped; the integration behind it then submits the step.
 */
final class TransactionsDomain implements Server.Domain {
    static final int IN_PROGRESS = 10, STEP_DONE = 20, COMPLETED = 30;

    @Override
    public void install(Server s) {
        s.on("SUBMIT_TRANSCATION_STEP", c -> submit(c));
        // An integration opens a transaction: a new board of its creator and the step assignees.
        s.on("CREATE_TRANSACTION", c -> {
            Map<String, Object> t;
            try {
                t = Server.toMap(new JSONObject(c.need("transaction")));
            } catch (JSONException e) {
                throw new Server.Failure(400, "Malformed transaction");
            }
            List<String> members = new ArrayList<>(Collections.singletonList(c.userId));
            for (Object st : (List<?>) t.get("steps")) {
                String assignee = (String) ((Map<String, Object>) st).get("assignee");
                if (c.server.store().find(assignee) == null) {
                    throw new Server.Failure(404, "No such user " + assignee);
                }
                if (!members.contains(assignee)) {
                    members.add(assignee);
                }
            }
            String board = BoardsDomain.createBoard(c.server, null, (String) t.get("title"), c.userId, members, Server.map());
            return ok("board_id", board, "transaction_id", create(c.server, board, t));
        });
    }

    @Override
    public void seed(Server s, Map<String, Object> seed) {
        for (Object o : (List<?>) seed.get("boards")) {
            Map<String, Object> b = (Map<String, Object>) o;
            Map<String, Object> t = (Map<String, Object>) b.get("transaction");
            if (t != null) {
                t.put("callback_url", ExpenseIntegration.url());
                create(s, (String) b.get("id"), t);
            }
        }
    }

    /** Creates a transaction on a board from its description (title, steps with actions). */
    static String create(Server s, String board, Map<String, Object> t) {
        String id = t.get("id") != null ? (String) t.get("id") : s.newId("txn");
        Map<String, Object> txn = s.store().item(board, id);
        for (String key : new String[]{"title", "sub_title", "content", "card", "custom_data", "callback_url"}) {
            txn.put(key, t.get(key));
        }
        txn.put("status", IN_PROGRESS);
        txn.put("created_time", s.now());
        txn.put("updated_time", s.now());
        long sequence = 0;
        txn.put("sequence", ++sequence);
        for (Object o : (List<?>) t.get("steps")) {
            Map<String, Object> st = (Map<String, Object>) o;
            String stepId = st.get("id") != null ? (String) st.get("id") : s.newId("step");
            Map<String, Object> step = s.store().item(board, stepId);
            step.put("assignee", st.get("assignee"));
            step.put("order_number", st.get("order_number"));
            step.put("status", 0);
            step.put("sequence", ++sequence);
            step.put("actions", new JSONArray((List<?>) st.get("actions")).toString());
            s.store().listAdd(board, id, "steps", stepId);
        }
        Map<String, Object> p = s.store().props(board);
        p.put("is_transaction", true);
        s.store().listAdd(board, "transactions", id);
        for (String m : s.store().list(board, "", "members")) {
            s.store().item(m, board).put("is_transaction", true);
            s.store().listAdd(m, "transaction_boards", board);
        }
        return id;
    }

    private Response submit(Server.Call c) {
        String board = c.req.getObjectId(), txnId = c.req.getItemId();
        Store st = c.server.store();
        if (!st.list(board, "", "members").contains(c.userId)) {
            throw new Server.Failure(403, "Not a member of the board");
        }
        String stepId = c.need("step_id"), button = c.need("btn_id");
        if (!st.list(board, "", "transactions").contains(txnId) || !st.list(board, txnId, "steps").contains(stepId)) {
            throw new Server.Failure(404, "No such step");
        }
        Map<String, Object> step = st.item(board, stepId);
        if (!c.userId.equals(step.get("assignee"))) {
            throw new Server.Failure(403, "The step is assigned to someone else");
        }
        if (((Number) step.get("status")).intValue() >= STEP_DONE) {
            throw new Server.Failure(409, "The step is already done");
        }
        JSONObject action = button((String) step.get("actions"), button);
        if (action == null) {
            throw new Server.Failure(400, "No such button " + button);
        }
        String log = c.server.newId("log");
        Map<String, Object> entry = st.item(board, log);
        entry.put("click_btn_id", button);
        entry.put("creator", c.userId);
        entry.put("created_time", c.server.now());
        List<String> logs = st.list(board, stepId, "action_logs");
        logs.add(log);
        step.put("action_logs", logs);
        // A button may end the step otherwise than done, e.g. declined (30).
        step.put("status", action.optInt("step_status", STEP_DONE));
        Map<String, Object> txn = st.item(board, txnId);
        boolean allDone = true;
        for (String other : st.list(board, txnId, "steps")) {
            allDone &= ((Number) st.item(board, other).get("status")).intValue() >= STEP_DONE;
        }
        if (allDone) {
            txn.put("status", COMPLETED);
        }
        txn.put("updated_time", c.server.now());
        st.touch(board, "transactions", txnId);
        for (String m : st.list(board, "", "members")) {
            st.touch(m, "transaction_boards", board);
        }
        return ok();
    }

    private static JSONObject button(String actions, String button) {
        try {
            JSONArray a = new JSONArray(actions);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                if (button.equals(o.optString("id"))) {
                    return o;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
