/*
 * Wraps one transaction item of a user binder. Its object ID is the binder's inner board ID, and
 * the binder supplies the binder ID, equality, access time and badge clearing. submitStep sends a
 * step-submit request naming the step's first primary action and reports the result through the
 * optional callback. getExtraFieldValues parses the list-view JSON once, gathering each value
 * whose key is not reserved, and keeps the result for later calls.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BinderTransaction extends BinderStep {
    /**
     * Keys skipped by getExtraFieldValues, compared ignoring case.
     */
    private static final String[] reservedKeys = {
            "id",
            "amount_color"
    };
    private final String TAG = BinderTransaction.class.getSimpleName();
    private final UserBinder binder;
    /**
     * Filled by the first successful getExtraFieldValues call; it stays null while parsing fails,
     * so a failed parse is tried again on each call.
     */
    private String[] cachedFieldValues;

    private BinderTransaction(String innerBoardId, String itemId, UserBinder binder) {
        super(innerBoardId, itemId);
        this.binder = binder;
    }

    /**
     * UserBinder.getTransactions builds entries through this factory; the inner board ID is copied
     * when the object is created, not read again later.
     */
    static BinderTransaction of(UserBinder binder, String itemId) {
        return new BinderTransaction(binder.getInnerBoardId(), itemId, binder);
    }

    @Override
    public final String getBinderId() {
        return binder.getBoardId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Besides the base fields, two transactions are equal only when their binders share a
        // board ID; hashCode mixes in the same board ID so the two stay consistent.
        if (!super.equals(o)) return false;
        BinderTransaction that = (BinderTransaction) o;
        return binder.getBoardId().equals(that.binder.getBoardId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), binder.getBoardId());
    }

    public UserBinder parseCustomData() {
        return binder;
    }

    public boolean isAccessedSinceUpdate() {
        // True when the binder was opened after this item's last update.
        return binder.getAccessedTime() > getUpdatedTime();
    }

    public void clearUnreadBadge() {
        binder.clearUnreadBadge(null);
    }

    public void submitStep(Step step, final ApiBase.Callback<Void> callback) {
        String localId = null;
        // The first action flagged primary supplies the button ID; any later primary actions are
        // ignored.
        for (StepAction action : step.getActions()) {
            if (action.primary) {
                localId = action.id;
                break;
            }
        }
        // With no primary action, or one with an empty ID, nothing is sent and the callback, if
        // given, gets error code -1.
        if (TextUtils.isEmpty(localId)) {
            Log.w(TAG, "Malformed step, {}", step);
            if (null != callback) {
                callback.onError(-1, "Empty button ID");
            }
            return;
        }
        Request req = new Request("SUBMIT_TRANSCATION_STEP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(id);
        req.addParam("step_id", step.getId());
        req.addParam("btn_id", localId);
        Log.d(TAG, "submit step, req={}", req);

        // Each reply leads to one callback call: onCompleted on SUCCESS, otherwise onError with
        // the server's code and message.
        ApiClient.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response res, String requestId) {
                Log.d(TAG, "submit step, resp={}", res);
                if (res.getStatus() == Response.Status.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(res.getErrorCode(), res.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Collects the values of all non-reserved keys in the list view data.
     */
    public String[] getExtraFieldValues() {
        if (null == cachedFieldValues) {
            try {
                List<String> fieldNames = new LinkedList<>();
                JSONArray data = new JSONArray(getListView());
                int size = data.length();
                for (int i = 0; i < size; i++) {
                    JSONObject entry = data.getJSONObject(i);
                    Iterator<String> iterator = entry.keys();
                    while (iterator.hasNext()) {
                        String k = iterator.next();
                        boolean excluded = false;
                        // Reserved keys match ignoring case, so "ID" is skipped as well; every
                        // other value is added in entry order, e.g. [{"id":1,"amount":5}] gives
                        // ["5"].
                        for (String reserved : reservedKeys) {
                            if (reserved.equalsIgnoreCase(k)) {
                                excluded = true;
                                break;
                            }
                        }
                        if (!excluded) {
                            fieldNames.add(entry.get(k).toString());
                        }
                    }
                }
                cachedFieldValues = fieldNames.toArray(new String[0]);
            } catch (Exception e) {
                Log.w(TAG, "Malformed listview, {}", getListView());
            }
        }

        return cachedFieldValues;
    }

    @Override
    public int getDisplayType() {
        return 300;
    }
}
