package com.belrazo.mepsdk.transaction;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.server.Server;
import com.belrazo.testing.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The integration behind the transactions of these tests: Hank's service opens transactions for
 * Grace on the server, and takes the buttons the app posts to its callback URL (a server on this
 * machine), then records each on the server as Grace's. An action's payload names its step.
 */
final class Integration {
    final MockWebServer callback = new MockWebServer();
    private final Sdk hank = Sdk.signIn(LocalServer.HANK, LocalServer.HANK_PASSWORD);
    private final Sdk grace = Sdk.signIn(LocalServer.GRACE, LocalServer.GRACE_PASSWORD);

    /**
     * Opens a transaction with Grace's step "a": after Hank's step "b" when hankFirst; when grouped,
     * beside it in a group of two approvers, before Hank's step "c". Returns its board.
     */
    String open(String title, String beneficiary, String currency, String amount, boolean hankFirst, boolean grouped) throws Exception {
        JSONObject filter = new JSONObject().put("sub_category", "Purchase").put("beneficiary", beneficiary)
                .put("currency", currency).put("amount", amount).put("due_date", String.valueOf(System.currentTimeMillis()));
        JSONObject custom = new JSONObject().put("filter", filter)
                .put("listview", new JSONArray().put(new JSONObject().put("id", "1").put("item", title).put("amount", amount + " " + currency)));
        if (grouped) {
            custom.put("steps_groups", new JSONArray().put(new JSONObject().put("order_number", 1).put("req_assignees", 1).put("group_name", "Managers")));
        }
        JSONArray steps = new JSONArray().put(step("a", "u-grace", hankFirst ? "2" : "1"));
        if (hankFirst || grouped) {
            steps.put(step("b", "u-hank", "1"));
        }
        if (grouped) {
            steps.put(step("c", "u-hank", "2"));
        }
        JSONObject txn = new JSONObject().put("id", "t").put("title", title).put("sub_title", beneficiary)
                .put("callback_url", callback.url("/approvals").toString()).put("custom_data", custom.toString()).put("steps", steps);
        Request req = new Request("CREATE_TRANSACTION");
        req.addParam("transaction", txn.toString());
        Response res = Server.get().dispatch(hank, req);
        idle();
        return res.getData().getString("board_id");
    }

    private static JSONObject step(String id, String assignee, String order) throws Exception {
        JSONArray actions = new JSONArray()
                .put(new JSONObject().put("id", "approve").put("text", "Approve").put("primary", true).put("payload", id))
                .put(new JSONObject().put("id", "decline").put("text", "Decline").put("payload", id).put("step_status", 30));
        return new JSONObject().put("id", id).put("assignee", assignee).put("order_number", order).put("actions", actions);
    }

    /** The next button the app posted. */
    JSONObject take() throws Exception {
        RecordedRequest posted = callback.takeRequest(5, TimeUnit.SECONDS);
        assertTrue("a button was posted", posted != null);
        return new JSONObject(posted.getBody().readUtf8());
    }

    /** Records a posted button on the server as the step's assignee's. */
    void record(JSONObject button) throws Exception {
        Sdk who = "a".equals(button.getString("payload")) ? grace : hank;
        Request req = new Request("SUBMIT_TRANSCATION_STEP");
        req.setObjectId(button.getString("binder_id"));
        req.setItemId("t");
        req.addParam("step_id", button.getString("payload"));
        req.addParam("btn_id", button.getString("button_id"));
        assertTrue(Server.get().dispatch(who, req).isSuccess());
        idle();
    }

    /** Runs the main looper until the condition holds, for what arrives from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts shown under a view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
