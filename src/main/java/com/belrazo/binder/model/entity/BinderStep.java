/*
 * Models a binder step whose fields are read lazily from the BaseEntity property store and cached
 * under per-field rules, with nested types built from those properties or from JSON strings inside
 * them. Steps arrive through an asynchronous RETRIEVE_LIST request whose callback refills a sorted
 * TreeSet, so getSteps, isActionRequired and step group counting see only what has arrived so far.
 * The custom_data JSON is parsed once, on first use by getFilters, getListView, getStepGroups or
 * getDisplayType. Status thresholds drive completion: a Step is done at 20 or more, and the binder
 * step is finished at 30 or more.
 */
package com.belrazo.binder.model.entity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrazo.binder.model.util.CollectionUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderStep extends BaseEntity {

    private static final String TAG = "BinderStep";

    /**
     * Lazy caches: each getter fills its field from the property store and keeps it only once the
     * value is non-null (creator) or non-empty (strings); otherwise the property is read again on
     * the next call.
     */
    private Member creator;
    private String title;
    private String subTitle;
    private String content;
    private String card;
    private String callbackUrl;

    /**
     * Set at the start of parseCustomData, so custom_data is parsed at most once per instance even
     * when it is missing or malformed; listView, filters and stepGroups hold parsed values only
     * after that.
     */
    private boolean customDataParsed;
    private String listView;
    /**
     * Stays null unless custom_data holds a filter object, so getFilters can return null.
     */
    private ArrayMap<String, String> filters;
    /**
     * Starts empty from the constructor and is replaced by parseCustomData when custom_data has
     * steps_groups.
     */
    private ArrayList<StepGroup> stepGroups;

    /**
     * Sorts by order number, then by sequence, both read through each Step's lazy getters when
     * first compared. Example: (order 1, seq 9) sorts before (order 2, seq 1), and (order 2, seq
     * 1) before (order 2, seq 5).
     */
    private final Comparator<Step> stepComparator = new Comparator<Step>() {
        @Override
        public int compare(Step s1, Step s2) {
            int orderNumber1 = s1.getOrderNumber();
            int orderNumber2 = s2.getOrderNumber();
            if (orderNumber1 < orderNumber2) {
                return -1;
            } else if (orderNumber1 > orderNumber2) {
                return 1;
            }

            return Long.compare(s1.getSequence(), s2.getSequence());
        }
    };

    /**
     * The TreeSet uses the comparator for equality, so two steps with the same order number and
     * sequence count as one and the second add is dropped.
     */
    private final TreeSet<Step> steps = new TreeSet<>(stepComparator);

    /**
     * Zero is the not-yet-read sentinel for expirationDate and stepTimeout; status 0 is replaced
     * on each read until it reaches a finished value.
     */
    private long expirationDate = 0L;
    private long stepTimeout = 0L;
    private int status = 0;

    protected BinderStep(String orgId, String id) {
        super(orgId, id);
        stepGroups = new ArrayList<>();
    }

    public static BinderStep create(String orgId, String id) {
        return new BinderStep(orgId, id);
    }

    public final Member getCreator() {
        if (creator == null) {
            String id = super.getPropertyStringValue("creator");
            if (!TextUtils.isEmpty(id)) {
                creator = new Member(objectId, id);
            }
        }
        return creator;
    }

    public final String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = getPropertyStringValue("title");
        }
        return title;
    }

    public final String getSubTitle() {
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = getPropertyStringValue("sub_title");
        }
        return subTitle;
    }

    public final String getCard() {
        if (TextUtils.isEmpty(card)) {
            card = getPropertyStringValue("card");
        }
        return card;
    }

    public final String getContent() {
        if (TextUtils.isEmpty(content)) {
            content = getPropertyStringValue("content");
        }
        return content;
    }

    public final long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    /**
     * Builds fresh TransactionReference objects on every call, one per id in
     * transaction_references, and drops any that are deleted or have no items; with no ids the
     * result is an empty list, not null.
     */
    public final List<TransactionReference> getTransactions() {
        List<TransactionReference> result = new ArrayList<>();
        ArrayList<String> txnsIds = super.getPropertyArrayValue("transaction_references");
        if (txnsIds != null) {
            for (String txnId : txnsIds) {
                TransactionReference t = new TransactionReference(objectId, txnId);
                List<BaseEntity> txns = t.getItems();
                if (t.isDeleted() || txns == null || txns.isEmpty()) {
                    continue;
                }
                result.add(t);
            }
        }
        return result;
    }

    public final long getExpirationDate() {
        // Only positive values are cached, so a zero or negative expiration is read from the
        // properties again on each call.
        if (expirationDate <= 0) {
            expirationDate = getPropertyLongValue("expiration_date");
        }
        return expirationDate;
    }

    /**
     * Parses display_status on every call with no caching; returns null when the property is empty
     * or is not valid JSON, logging the text in the latter case.
     */
    public final DisplayStatus getDisplayStatus() {
        String displayStatus = super.getPropertyStringValue("display_status");
        if (!TextUtils.isEmpty(displayStatus)) {
            try {
                JSONObject jsonObj = new JSONObject(displayStatus);
                return DisplayStatus.parse(jsonObj);
            } catch (JSONException ex) {
                Log.w(TAG, "Malformed display_status={}", displayStatus);
            }
        }
        return null;
    }

    public final List<Step> getSteps() {
        // A request is sent only while the set is empty, so each call made before the first
        // successful response sends another request with a new random request id.
        if (CollectionUtils.isEmpty(steps)) {
            String taskId = UUID.randomUUID().toString();
            final com.belrazo.isdk.protocol.Request
                    retrieveReq = new com.belrazo.isdk.protocol.Request("RETRIEVE_LIST");
            retrieveReq.setRequestId(taskId);
            retrieveReq.setItemId(itemId);
            retrieveReq.setObjectId(objectId);
            retrieveReq.addDataItem("property", "steps");

            // steps are loaded asynchronously; the first call returns what is cached so far
            sdkClient.sendRequest(retrieveReq, new com.belrazo.isdk.Sdk.ResponseHandler() {
                @Override
                public void onResponse(final com.belrazo.isdk.protocol.Response response, String taskId) {
                    if (!response.isSuccess()) {
                        Log.d(TAG, "retrieve steps failed, errorCode={}, errorMsg={}", response.getErrorCode(), response.getErrorDescription());
                        return;
                    }

                    com.belrazo.isdk.protocol.PasswordPolicy data = response.getData();
                    if (data == null) {
                        Log.w(TAG, "retrieve steps, empty data, resp={}", response);
                        return;
                    }

                    List<com.belrazo.isdk.protocol.PasswordPolicy> stepList = data.getDataList("steps");
                    if (CollectionUtils.isEmpty(stepList)) {
                        Log.w(TAG, "retrieve steps, empty steps, resp={}", response);
                        return;
                    }

                    // The set is cleared only after a successful response with a non-empty list,
                    // so a failed or empty response keeps the steps already held.
                    steps.clear();
                    for (com.belrazo.isdk.protocol.PasswordPolicy step : stepList) {
                        String stepId = step.getString("id");
                        // Only the id is taken from each entry; order number and sequence are read
                        // later from the new Step's properties, which the comparator does as the
                        // step is inserted.
                        steps.add(new Step(objectId, stepId));
                    }
                }
            });
        }
        // Returns a snapshot copy in comparator order; later callback updates do not change the
        // returned list.
        return new ArrayList<Step>(steps);
    }

    /**
     * Requires binder status exactly 10. Steps are scanned in ascending order number; done steps
     * are skipped, and in log display type (100) so are steps that already have action logs. The
     * first remaining step fixes the active order number, and reaching a higher one ends the scan
     * with false. Example: orders 1 (done), 2 (other assignee), 2 (me), 3 gives true at the third
     * step; if the step assigned to me had order 3, the scan would stop there with false.
     */
    public final boolean isActionRequired() {
        if (getStatus() != 10) {
            return false;
        }

        // only the pending steps with the lowest order number are considered
        Integer firstActivatedStep = null;
        for (Step s : getSteps()) {
            if ((this.getDisplayType() == 100) && s.hasActionLogs()) {
                continue;
            }
            if (s.isDone()) {
                continue;
            }
            int orderNumber = s.getOrderNumber();
            if (firstActivatedStep == null) {
                firstActivatedStep = orderNumber;
            } else if (orderNumber > firstActivatedStep) {
                return false;
            }

            Member assignee = s.getAssignee();
            if (assignee != null && assignee.isMyself()) {
                return true;
            }
        }
        return false;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public int getStatus() {
        // Once a finished status (30 or more) is cached it is kept; any lower value, including the
        // initial 0, is read again from the properties on every call.
        if (!isFinishedStatus(status)) {
            status = getPropertyIntValue("status");
        }
        return status;
    }

    public String getCallbackUrl() {
        if (TextUtils.isEmpty(callbackUrl)) {
            callbackUrl = getPropertyStringValue("callback_url");
        }
        return callbackUrl;
    }

    public long getStepTimeout() {
        // Reads step_timeout once and caches it clamped to 10000..180000, with 0 meaning 30000.
        // Examples: 0 gives 30000, 5000 gives 10000, 60000 stays, 200000 gives 180000. The stored
        // value is never zero afterwards, so the property is read only once.
        if (stepTimeout == 0L) {
            stepTimeout = getPropertyIntValue("step_timeout");
            if (stepTimeout == 0L) {
                stepTimeout = 30000L;
            } else if (stepTimeout < 10000L) {
                stepTimeout = 10000L;
            } else if (stepTimeout > 180000L) {
                stepTimeout = 180000L;
            }
        }
        return stepTimeout;
    }

    /**
     * Returns the parsed map itself rather than a copy, or null when custom_data had no filter
     * object.
     */
    public Map<String, String> getFilters() {
        if (!customDataParsed) {
            parseCustomData();
        }
        return filters;
    }

    public String getListView() {
        if (!customDataParsed) {
            parseCustomData();
        }
        return listView;
    }

    /**
     * Returns a copy, so callers cannot change the cached groups.
     */
    public List<StepGroup> getStepGroups() {
        if (!customDataParsed) {
            parseCustomData();
        }
        return new ArrayList<>(stepGroups);
    }

    public String getBinderId() {
        return objectId;
    }

    // 300: list view, 200: card, 100: log
    public int getDisplayType() {
        // A non-empty listview in custom_data takes precedence over a non-empty card; with
        // neither, the type is 100.
        if (!TextUtils.isEmpty(getListView())) {
            return 300;
        } else if (!TextUtils.isEmpty(getCard())) {
            return 200;
        }
        return 100;
    }

    /**
     * Fields are assigned as they are parsed, so an exception part way through keeps whatever was
     * set before it, including groups already added; optString gives an empty listView when the
     * key is absent.
     */
    private void parseCustomData() {
        // Set before any parsing so a missing or malformed custom_data is not parsed again on
        // later calls.
        customDataParsed = true;
        String customData = getPropertyStringValue("custom_data");
        if (TextUtils.isEmpty(customData)) {
            return;
        }

        try {
            JSONObject customDataObj = new JSONObject(customData);
            listView = customDataObj.optString("listview");

            JSONObject filterObj = customDataObj.optJSONObject("filter");
            if (filterObj != null) {
                JSONArray keys = filterObj.names();
                int count = keys == null ? 0 : keys.length();
                filters = new ArrayMap<>(count);
                for (int i = 0; i < count; i++) {
                    String key = keys.optString(i);
                    if (!TextUtils.isEmpty(key)) {
                        filters.put(key, filterObj.optString(key));
                    }
                }
            }

            JSONArray groupObjs = customDataObj.optJSONArray("steps_groups");
            if (groupObjs != null) {
                int count = groupObjs.length();
                stepGroups = new ArrayList<>(count);
                // Groups without req_assignees count steps from getSteps, which holds only the
                // steps loaded so far; before the first response that list is empty and such
                // groups get a count of zero.
                List<Step> steps = getSteps();
                for (int i = 0; i < count; i++) {
                    StepGroup g = StepGroup.parse(groupObjs.getJSONObject(i), steps);
                    stepGroups.add(g);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "Malformed custom_data={}", customData);
        }
    }

    /**
     * Uses the same 30 threshold as isFinishedStatus, so a completed status is also the one
     * getStatus stops rereading.
     */
    public boolean isCompleted() {
        return getStatus() >= 30;
    }

    /**
     * Sets the step's known status, or with null forgets it and its action logs, so they are read
     * again from the server.
     */
    public void setStepState(Step step, Integer state) {
        // Step.getStatus rereads unless the cached value is 20 or more, so -1 forces a reread and
        // any state below 20 lasts only until the next read. Clearing actionLogs makes
        // getActionLogs and hasActionLogs rebuild the list from the action_logs property.
        step.status = state == null ? -1 : state;
        step.actionLogs.clear();
    }

    private static boolean isFinishedStatus(int stat) {
        return stat >= 30;
    }

    /**
     * One step of the binder step, built from its own id with the binder's objectId; each field
     * starts at -1 or empty and is filled from the step's properties on first use.
     */
    public static class Step extends BaseEntity {

        /**
         * -1 marks sequence, orderNumber and status as not yet read; a stored value of -1 is read
         * again on every call.
         */
        private long sequence = -1L;
        private Member assignee;

        private int orderNumber = -1;
        private int status = -1;

        private ArrayList<StepAction> actions;
        private ArrayList<ActionLog> actionLogs;

        public Step(String orgId, String id) {
            super(orgId, id);
            this.actions = new ArrayList<>(4);
            this.actionLogs = new ArrayList<>(4);
        }

        public long getSequence() {
            if (sequence == -1) {
                sequence = this.getPropertyLongValue("sequence");
            }
            return sequence;
        }

        public int getOrderNumber() {
            if (orderNumber == -1) {
                // Integer.parseInt throws NumberFormatException for null, empty or non-numeric
                // text, so a missing or bad order_number caches 0, which sorts the step before
                // those with positive order numbers.
                try {
                    orderNumber = Integer.parseInt(getPropertyStringValue("order_number"));
                } catch (NumberFormatException ex) {
                    orderNumber = 0;
                }
            }
            return orderNumber;
        }

        public int getStatus() {
            // Keeps the cached status only once it is done (20 or more); lower values are read
            // again on every call.
            if (status < 0 || !isDoneStatus(status)) {
                status = getPropertyIntValue("status");
            }
            return status;
        }

        public Member getAssignee() {
            if (assignee == null) {
                String id = getPropertyStringValue("assignee");
                if (!TextUtils.isEmpty(id)) {
                    assignee = new Member(objectId, id);
                }
            }
            return assignee;
        }

        public List<StepAction> getActions() {
            // Parses the actions JSON array only while the cache is empty; an empty array or a
            // failure on the first element leaves it empty and is retried next call, while a later
            // failure keeps the actions parsed before it. Returns a copy.
            if (actions.isEmpty()) {
                String actionsJsonStr = getPropertyStringValue("actions");
                if (!TextUtils.isEmpty(actionsJsonStr)) {
                    try {
                        JSONArray actionsJson = new JSONArray(actionsJsonStr);
                        int count = actionsJson.length();
                        for (int i = 0; i < count; i++) {
                            StepAction a = StepAction.parse(actionsJson.getJSONObject(i));
                            actions.add(a);
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, "Malformed actions={}", actionsJsonStr);
                    }
                }
            }
            return new ArrayList<>(actions);
        }

        public List<ActionLog> getActionLogs() {
            // Creates one ActionLog per id in action_logs, passing the step's objectId; while the
            // list is empty the property is read again on each call. Returns a copy.
            if (actionLogs.isEmpty()) {
                List<String> actionLogIList = getPropertyArrayValue("action_logs");
                if (actionLogIList != null && !actionLogIList.isEmpty()) {
                    for (String id : actionLogIList) {
                        ActionLog actionLog = new ActionLog(objectId, id);
                        actionLogs.add(actionLog);
                    }
                }
            }
            return new ArrayList<>(actionLogs);
        }

        public boolean hasActionLogs() {
            // Checks the cache first and loads from the properties only when it is empty.
            if (!actionLogs.isEmpty()) {
                return true;
            }

            getActionLogs();

            return !actionLogs.isEmpty();
        }

        public boolean isDone() {
            return isDoneStatus(getStatus());
        }

        /**
         * Done starts at 20, below the binder step's finished threshold of 30.
         */
        private static boolean isDoneStatus(int stat) {
            return stat >= 20;
        }
    }

    public static class ActionLog extends BaseEntity {
        ActionLog(String orgId, String id) {
            super(orgId, id);
        }

        public String getClickButtonId() {
            return super.getPropertyStringValue("click_btn_id");
        }
    }

    /**
     * Immutable action parsed from one element of a Step's actions JSON array.
     */
    public static class StepAction {
        public final String id;
        public final String style;
        public final String text;
        public final String payload;
        public final String feedMsg;
        public final boolean primary;

        private StepAction(String id, String style, String text,
                           String payload, String feedMsg, boolean isPrimary){
            this.id = id;
            this.style = style;
            this.text = text;
            this.payload = payload;
            this.feedMsg = feedMsg;
            this.primary = isPrimary;
        }

        static StepAction parse(JSONObject json) {
            // optString yields an empty string for any missing key, so no field is null; primary
            // defaults to false.
            String id = json.optString("id");
            String style = json.optString("style");
            String text = json.optString("text");
            String payload = json.optString("payload");
            String feedMsg = json.optString("feed_msg");

            boolean isPrimary = json.optBoolean("primary", false);
            return new StepAction(id, style, text, payload, feedMsg, isPrimary);
        }

        @Override
        public String toString() {
            return "StepAction{" +
                    "mId='" + id + '\'' +
                    ", mText='" + text + '\'' +
                    ", mPayload='" + payload + '\'' +
                    ", mFeedMsg='" + feedMsg + '\'' +
                    ", mIsPrimary=" + primary +
                    '}';
        }
    }

    /**
     * Immutable text, style and optional customized style parsed from the display_status JSON.
     */
    public static class DisplayStatus {
        public final String text;
        public final String style;
        public final CustomizedStyle customizedStyle;

        private DisplayStatus(String text, String style, CustomizedStyle customizedStyle) {
            this.text = text;
            this.style = style;
            this.customizedStyle = customizedStyle;
        }

        static DisplayStatus parse(JSONObject json) {
            String text = json.optString("text");
            String style = json.optString("style");

            // Left null when the JSON has no customized_style object.
            CustomizedStyle customizedStyle = null;
            JSONObject customizedStyleObj = json.optJSONObject("customized_style");
            if (customizedStyleObj != null) {
                customizedStyle = CustomizedStyle.parse(customizedStyleObj);
            }

            return new DisplayStatus(text, style, customizedStyle);
        }
    }

    public static class CustomizedStyle {
        public final String textColor;
        public final String backgroundColor;

        CustomizedStyle(String textColor, String backgroundColor) {
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }

        /**
         * Missing keys become empty strings.
         */
        static CustomizedStyle parse(JSONObject json) {
            String textColor = json.optString("text_color");
            String backgroundColor = json.optString("background_color");
            return new CustomizedStyle(textColor, backgroundColor);
        }
    }

    public static class StepGroup {

        /**
         * Uses req_assignees as the count when the key is present; otherwise counts the steps in
         * allSteps sharing the group's order number. Example: order_number 2 with steps of orders
         * 1, 2, 2 gives 2. A missing order_number reads as 0.
         */
        static StepGroup parse(JSONObject json, List<Step> allSteps) {
            int group = json.optInt("order_number");
            if (json.has("req_assignees")) {
                int assigneeCount = json.optInt("req_assignees");
                return new StepGroup(group, assigneeCount, json.optString("group_name"));
            } else {
                // without an explicit count, every step of this order number is required
                int count = 0;
                for (Step steps : allSteps) {
                    if (steps.getOrderNumber() == group) {
                        ++count;
                    }
                }
                return new StepGroup(group, count, json.optString("group_name"));
            }
        }

        private final String groupName;
        private final int orderNumber;
        private final int assigneeCount;

        private StepGroup(int group, int assigneeCount, String groupName) {
            this.orderNumber = group;
            this.assigneeCount = assigneeCount;
            this.groupName = groupName;
        }

        public String getGroupName() {
            return groupName;
        }

        public  int getOrderNumber() {
            return orderNumber;
        }

        public int getAssigneeCount() {
            return assigneeCount;
        }
    }
}
