// Stand-in for the expense integration that opened the seeded approval flows (an outside service
// that can't be had): a small HTTP endpoint on this machine, the seeded flows' callback URL.
package com.belrazo.isdk.server;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Takes the buttons the app posts to a flow's callback URL ({binder_id, transaction_id and step_id
 * as sequences, button_id}) and records each on the server as the action of that step's assignee
 * (SUBMIT_TRANSCATION_STEP), on the main looper where the server runs; answers 200 when it is
 * recorded, else the server's error code. It listens on the loopback address, on a free port.
 */
final class ExpenseIntegration {
    private static String url;

    /** The callback URL; the endpoint starts when it is first asked for. */
    static synchronized String url() {
        if (url == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/approvals", ExpenseIntegration::handle);
                http.start();
                url = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/approvals";
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the expense integration", e);
            }
        }
        return url;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code;
        try {
            JSONObject button = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            FutureTask<Response> record = new FutureTask<>(() -> record(Server.get(), button));
            new Handler(Looper.getMainLooper()).post(record);
            Response answer = record.get(10, TimeUnit.SECONDS);
            code = answer.isSuccess() ? 200 : answer.getErrorCode();
        } catch (Exception e) {
            code = 500;
        }
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Response record(Server server, JSONObject button) {
        String board = button.optString("binder_id");
        Store st = server.store();
        for (String txn : st.list(board, "", "transactions")) {
            if (!String.valueOf(st.item(board, txn).get("sequence")).equals(button.optString("transaction_id"))) {
                continue;
            }
            for (String step : st.list(board, txn, "steps")) {
                Map<String, Object> s = st.item(board, step);
                if (String.valueOf(s.get("sequence")).equals(button.optString("step_id"))) {
                    Request req = new Request("SUBMIT_TRANSCATION_STEP");
                    req.setObjectId(board);
                    req.setItemId(txn);
                    req.addParam("step_id", step);
                    req.addParam("btn_id", button.optString("button_id"));
                    return server.dispatch(null, (String) s.get("assignee"), req);
                }
            }
        }
        return Response.error(404, "No such step");
    }
}
