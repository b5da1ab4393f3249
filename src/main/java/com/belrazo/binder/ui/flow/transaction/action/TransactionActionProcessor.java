package com.belrazo.binder.ui.flow.transaction.action;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Transaction Action Process class.
 */
public final class TransactionActionProcessor implements TransactionBoardCache.TransactionBoardListener {
    /**
     * Registers itself with the board cache on construction and stays registered until release().
     * Actions are tracked in mPendingActions until every one of them is done.
     */
    private final static String TAG = "TransactionActionProcessor";

    // singleton instance
    private static volatile TransactionActionProcessor sInstance;

    // the pending bulk process actions(actions which have not completed)
    private final Set<PendingAction> mPendingActions = new ArraySet<>();

    // listeners
    private final ArraySet<ProgressListener> mListeners = new ArraySet<>();

    // the handler
    private final ActionHandler mHandler = new ActionHandler();

    // is processing
    private boolean mIsProcessing = false;

    // the transaction board cache(BinderTransaction)
    private final TransactionBoardCache mTransactionBoardCache;

    /**
     * Transaction action status which may be success or failed.
     */
    public static class PendingAction {
        /**
         * Ids start at 1000, so an action id, which doubles as the handler message code for its
         * timeout, stays apart from MSG_NOTIFY_RESULT (1). The seed is static and keeps counting
         * across instances.
         */
        private static int SEED = 1000;
        private static int MSG_NOTIFY_RESULT = 1;

        private final BinderTransaction transaction;
        private final BinderStep.Step step;
        private final BinderStep.StepAction action;
        private final int id;
        private boolean timeout = false;

        /**
         * Constructor.
         *
         * @param transaction the Transaction.
         * @param step        the step.
         * @param action      the action.
         */
        PendingAction(BinderTransaction transaction, BinderStep.Step step, BinderStep.StepAction action) {
            this.transaction = transaction;
            this.step = step;
            this.action = action;
            this.id = SEED++;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            PendingAction that = (PendingAction) obj;
            // Identity is the transaction, the step sequence and the action id. A new
            // PendingAction for the same button therefore matches an existing entry, which keeps
            // its id.
            return Objects.equals(transaction, that.transaction) &&
                    step.getSequence() == that.step.getSequence() &&
                    Objects.equals(action.id, that.action.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(transaction, step, action);
        }

        @Override
        public String toString() {
            return "ProcessingAction{" +
                    "binder=" + transaction.getBinderId() +
                    ", id=" + transaction.getSequence() +
                    ", step=" + step.getSequence() +
                    ", action=" + action.id +
                    '}';
        }

        /**
         * Indicate whether the action has done or not.
         *
         * @return true if the transaction is completed or the step is done.
         */
        public boolean isDone() {
            // Done is read from the live entity state, not from the request result. A 200 response
            // by itself never makes an action done.
            return this.transaction.isCompleted() || this.step.isDone();
        }

        /**
         * Indicate whether the action has failed or not.
         *
         * @return true if the action has failed.
         */
        public boolean isFailed() {
            // A completed transaction does not have failed actions.
            if (this.transaction.isCompleted()) {
                return false;
            }
            // Only a step still in its initial status can have a failed action.
            if (this.step.getStatus() != 0) {
                return false;
            }
            // The timeout flag is set both by request failures and by the delayed timeout message,
            // and it is cleared when the request is sent again.
            return timeout;
        }
    }

    /**
     * Listener for bulk process progress notification.
     */
    public interface ProgressListener {
        /**
         * This method should be called when bulk process progress changed.
         *
         * @param total   the total actions number which will be processed.
         * @param done    the actions number which has finished their job.
         * @param failure the actions number which failed.
         */
        void onProgressChanged(int total, int done, int failure);
    }

    private TransactionActionProcessor() {
        mTransactionBoardCache = BelrazoCore.getInstance().getTransactionBoardCache();
        mTransactionBoardCache.addListener(this);
    }

    /**
     * Get bulk process action processor instance.
     *
     * @return The bulk process action processor instance.
     */
    public static TransactionActionProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new TransactionActionProcessor();
        }
        return sInstance;
    }

    /**
     * Add bulk process listener.
     *
     * @param l The bulk process change listener.
     */
    public void addListener(ProgressListener l) {
        mListeners.add(l);
    }

    /**
     * Remove bulk process listener.
     *
     * @param l The bulk process change listener.
     */
    public void removeListener(ProgressListener l) {
        mListeners.remove(l);
    }

    /**
     * Get counts of current bulk process actions which may be total actions, success actions and failure actions.
     *
     * @return the counts which is composed of total action count, success action count, failure action count.
     */
    public int[] getCounts() {
        int success = 0;
        int failure = 0;
        // isDone is checked first, so an action that is both done and timed out counts only as
        // done. The rest are still in flight: 5 tracked, 3 done and 1 failed gives {5, 3, 1}, with
        // one pending.
        for (PendingAction pendingAction : mPendingActions) {
            if (pendingAction.isDone()) {
                success++;
            } else if (pendingAction.isFailed()) {
                failure++;
            }
        }
        return new int[]{mPendingActions.size(), success, failure};
    }

    /**
     * whether there is pending action for specified step or not.
     *
     * @param binderStep The transaction item.
     * @param step The Step item.
     * @return <code>TRUE</code> if there is pending action, otherwise return <code>FALSE</code>.
     */
    public boolean isPending(BinderStep binderStep, BinderStep.Step step) {
        for (PendingAction pendingAction : mPendingActions) {
            // Done and failed actions are not pending, so the step can be started again.
            if (pendingAction.isDone() || pendingAction.isFailed()) {
                continue;
            }
            if (pendingAction.transaction.getBinderId().equals(binderStep.getBinderId()) &&
                    pendingAction.transaction.getSequence() == binderStep.getSequence() &&
                    pendingAction.step.getSequence() == step.getSequence()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Process transactions.
     *
     * @param stepData The transactions which are to be processed.
     */
    public void processTransactions(ArrayMap<BinderTransaction, BinderStep.Step> stepData) {
        Log.d(TAG, "Process, size={}", stepData.size());

        if (mIsProcessing) {
            // A new run while one is active replaces the tracked set. Dropped actions no longer
            // count, and their timeout messages later find no match in the handler.
            mPendingActions.clear();
        }

        List<PendingAction> targetActions = new ArrayList<>();
        for (Map.Entry<BinderTransaction, BinderStep.Step> data : stepData.entrySet()) {
            BinderTransaction transaction = data.getKey();
            BinderStep.Step step = data.getValue();

            // Should skip a transaction if:
            // 1. the transaction is completed.
            // 2. the step status is not the initial one.
            if (isSkippable(transaction, step)) {
                continue;
            }

            // Should have at least one primary action.
            BinderStep.StepAction primaryAction = null;
            for (BinderStep.StepAction action : step.getActions()) {
                if (action.primary) {
                    primaryAction = action;
                    break;
                }
            }
            if (primaryAction == null) {
                Log.w(TAG, "Bulk process: malformed step({}) - No primary action found from transaction(binder={}, id={}).",
                        step.getSequence(),
                        transaction.getBinderId(),
                        transaction.getSequence());
                continue;
            }

            // Call client processing if the transaction has no callback url.
            if (TextUtils.isEmpty(transaction.getCallbackUrl())) {
                // These are handed to the app's button listener and are not tracked, so they never
                // appear in the progress counts.
                dispatchButtonClick(transaction.getBinderId(), transaction, step, primaryAction);
                continue;
            }

            // create pending action
            PendingAction pending = new PendingAction(transaction, step, primaryAction);
            PendingAction found = null;
            for (PendingAction action : mPendingActions) {
                // Matching is a linear scan with equals. A repeated request reuses the existing
                // entry and its id instead of adding a second one.
                if (action.equals(pending)) {
                    found = action;
                    break;
                }
            }
            if (found == null) {
                targetActions.add(pending);
                mPendingActions.add(pending);
            } else {
                // Add back if already exists.
                targetActions.add(found);
            }
        }

        // With nothing to track, no listener is attached and no progress is reported.
        if (targetActions.isEmpty()) {
            return;
        }

        // add listener
        mTransactionBoardCache.subscribe(mTransactionListener);

        // Set before sending, so board updates that arrive during the requests are not ignored by
        // onItemsUpdated.
        mIsProcessing = true;
        for (PendingAction action : targetActions) {
            sendRequest(action);
        }

        // notify current progress result
        notifyResult();
    }

    /**
     * Process a single step action.
     *
     * @param binderStep the transaction which is to be processed; must not be a BinderTransaction.
     * @param targetStep the target step which contains the active action should be processed.
     * @param action The action item.
     */
    public void processStep(BinderStep binderStep, BinderStep.Step targetStep, BinderStep.StepAction action) {
        Log.d(TAG, "Process, step(binder={}, transaction={}, step={}, action={})",
                binderStep.getBinderId(),
                binderStep.getSequence(),
                targetStep.getSequence(),
                action.id);

        if (mIsProcessing) {
            mPendingActions.clear();
        }

        // Should NOT be BinderTransaction.
        if (binderStep instanceof BinderTransaction) {
            throw new IllegalArgumentException("Parameter should NOT be BinderTransaction!");
        }

        // Should skip a transaction if:
        // 1. the transaction is completed.
        // 2. the step should be skipped.
        if (isSkippable(binderStep, targetStep)) {
            return;
        }

        // Call client processing if the transaction has no callback url.
        if (TextUtils.isEmpty(binderStep.getCallbackUrl())) {
            dispatchButtonClick(binderStep.getBinderId(), binderStep, targetStep, action);
            return;
        }

        // find BinderTransaction
        BinderTransaction transaction = null;
        // The action is rebuilt from the cached user transaction, step and action, because board
        // updates are matched with equals against those cached transactions.
        Collection<BinderTransaction> userTransactions = mTransactionBoardCache.retrieve();
        for (BinderTransaction userTransaction : userTransactions) {
            // Only the binder id is compared, and the first cached user transaction of that binder
            // is used.
            if (userTransaction.getBinderId().equals(binderStep.getBinderId())) {
                transaction = userTransaction;
                break;
            }
        }
        if (transaction == null) {
            Log.w(TAG, "Process: No corresponding user transaction(binder={}, id={}) found.",
                    binderStep.getBinderId(),
                    binderStep.getSequence());
            return;
        }

        BinderStep.Step step = null;
        Collection<BinderStep.Step> steps = transaction.getSteps();
        for (BinderStep.Step s : steps) {
            if (s.getSequence() == targetStep.getSequence()) {
                step = s;
                break;
            }
        }
        if (step == null) {
            Log.w(TAG, "Process: No corresponding step({}) found from transaction(binder={}, id={})",
                    targetStep.getSequence(), binderStep.getBinderId(), binderStep.getSequence());
            return;
        }

        BinderStep.StepAction foundAction = null;
        Collection<BinderStep.StepAction> actions = step.getActions();
        for (BinderStep.StepAction a : actions) {
            if (a.id.equals(action.id)) {
                foundAction = a;
                break;
            }
        }
        if (foundAction == null) {
            Log.w(TAG, "Process: No corresponding action({}) found from step(binder={}, transaction={}, id={}).",
                    action.id, binderStep.getBinderId(), binderStep.getSequence(), targetStep.getSequence());
            return;
        }

        List<PendingAction> addedActions = new ArrayList<>(1);

        // create pending action
        PendingAction pending = new PendingAction(transaction, step, foundAction);
        for (PendingAction p : mPendingActions) {
            if (p.equals(pending)) {
                //found a existing one.
                addedActions.add(p);
                break;
            }
        }
        if (addedActions.isEmpty()) {
            // Not found, create a new one.
            mPendingActions.add(pending);
            addedActions.add(pending);
        }

        // add listener
        mTransactionBoardCache.subscribe(mTransactionListener);

        mIsProcessing = true;
        // The list always holds exactly one action here, either the existing entry or the new one.
        sendRequest(addedActions.get(0));

        // notify current progress result
        notifyResult();
    }

    /**
     * Re-process the failed pending actions.
     */
    public void processPending() {
        // Filter out done or failed actions.
        Iterator<PendingAction> pendingActionIterator = mPendingActions.iterator();
        List<PendingAction> failed = new ArrayList<>(mPendingActions.size());
        while (pendingActionIterator.hasNext()) {
            PendingAction pending = pendingActionIterator.next();
            // Done actions are dropped for good and failed ones are sent again. Actions still in
            // flight are left untouched and not re-sent.
            if (pending.isDone()) {
                pendingActionIterator.remove();
            } else if (pending.isFailed()) {
                failed.add(pending);
            }
        }

        // If nothing failed, no request is sent and no notification is made.
        if (failed.isEmpty()) {
            return;
        }

        // add listener
        mTransactionBoardCache.subscribe(mTransactionListener);

        mIsProcessing = true;
        for (PendingAction action : failed) {
            sendRequest(action);
        }

        // notify current progress result
        notifyResult();
    }

    /**
     * Release bulk processor
     */
    @Override
    public void onReset() {
        for (PendingAction action : mPendingActions) {
            // Each timeout message is cancelled before the set is cleared, because afterwards no
            // entry would match it.
            mHandler.removeMessages(action.id);
        }
        mPendingActions.clear();

        // remove all listeners
        mListeners.clear();

        mTransactionBoardCache.unsubscribe(mTransactionListener);
        mTransactionBoardCache.removeListener(this);
        mIsProcessing = false;

        // A later getInstance() builds a new processor, which registers with the board cache
        // again.
        sInstance = null;
    }

    private static String buildRequestBody(String binderId, long sequence, long id, String actionId, String payload) {
        JSONObject body = new JSONObject();
        try {
            body.put("binder_id", binderId);
            // Numeric ids go out as strings: sequence 12 and step 3 give "transaction_id":"12" and
            // "step_id":"3".
            body.put("transaction_id", String.valueOf(sequence));
            body.put("step_id", String.valueOf(id));
            body.put("button_id", actionId);
            body.put("payload", payload);
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null body makes sendRequest mark the action failed without sending anything.
        return null;
    }

    private boolean isSkippable(BinderStep transaction, BinderStep.Step step) {
        return transaction.isCompleted() || (step.getStatus() != 0);
    }

    private void dispatchButtonClick(String binderId, BinderStep transaction, BinderStep.Step step, BinderStep.StepAction action) {
        // Returns silently when no chat controller or button listener is registered for the
        // binder.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (chatController == null) {
            return;
        }
        ActionListener<TransactionData> listener = chatController.getOnTransactionButtonClickedListener();
        if (listener == null) {
            return;
        }
        listener.onAction(null,
                new TransactionData(
                        binderId,
                        transaction.getSequence(),
                        String.valueOf(step.getSequence()),
                        action.id,
                        action.payload,
                        transaction.getCallbackUrl(),
                        transaction.getStepTimeout()));
    }

    private void sendRequest(PendingAction pendingAction) {
        // Cleared so that a re-sent action counts as in flight again instead of failed.
        pendingAction.timeout = false;
        mHandler.removeMessages(pendingAction.id);
        String body = buildRequestBody(
                pendingAction.transaction.getBinderId(),
                pendingAction.transaction.getSequence(),
                pendingAction.step.getSequence(),
                pendingAction.action.id,
                pendingAction.action.payload
        );

        if (body == null) {
            // No timeout message is scheduled here. The action stays failed until processPending
            // sends it again.
            markFailed(pendingAction);
            return;
        }

        // Set timeout
        long timeout = pendingAction.transaction.getStepTimeout();
        // The step timeout is read as milliseconds, the same unit as the delay of the timeout
        // message scheduled below.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        Request request = new Request.Builder().url(pendingAction.transaction.getCallbackUrl()).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "send request for " + pendingAction.toString() + " caught exception, {}", e);
                // If the transaction completed or the step moved on in the meantime, nothing is
                // marked, and the outcome comes from the board update.
                if (isSkippable(pendingAction.transaction, pendingAction.step)) {
                    return;
                }
                markFailed(pendingAction);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "send request for {}, receive response({})", pendingAction.toString(), response);
                if (isSkippable(pendingAction.transaction, pendingAction.step)) {
                    response.close();
                    return;
                }

                // Only HTTP 200 passes. Any other status fails the action.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    response.close();
                    markFailed(pendingAction);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject error = jsonObject.optJSONObject("error");
                        // A 200 body fails only when it holds an "error" object and no non-empty
                        // "message". Otherwise nothing is marked here, and success arrives through
                        // a board update.
                        if ((error != null) && TextUtils.isEmpty(jsonObject.optString("message", ""))) {
                            markFailed(pendingAction);
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "send request for " + pendingAction.toString() + ", parse response caught exception.", ex);
                        markFailed(pendingAction);
                    }
                }
            }
        });

        // Reset pending step
        pendingAction.transaction.setStepState(pendingAction.step, null);

        // Schedule time out message
        if (!isSkippable(pendingAction.transaction, pendingAction.step) && !pendingAction.isDone()) {
            // The message code is the action id. If the action is still pending when the delay
            // expires, the handler marks it failed.
            mHandler.sendEmptyMessageDelayed(pendingAction.id, timeout);
        }
    }

    private void markFailed(PendingAction pendingAction) {
        pendingAction.timeout = true;
        // Removing first collapses several failures into one queued notification, which is
        // delivered on the handler's thread.
        mHandler.removeMessages(PendingAction.MSG_NOTIFY_RESULT);
        mHandler.sendEmptyMessage(PendingAction.MSG_NOTIFY_RESULT);
    }

    private void notifyResult() {
        if (mPendingActions.isEmpty()) {
            return;
        }
        int[] counts = getCounts();
        // Processing continues while any action is neither done nor failed. With 5 total, 3 done
        // and 1 failed it stays true; with 4 done and 1 failed it becomes false.
        mIsProcessing = counts[0] > (counts[1] + counts[2]);

        // The set is cleared and the items listener detached only when every action is done. If
        // failures remain, they stay tracked for processPending.
        if (counts[0] == counts[1]) {
            mPendingActions.clear();
            mTransactionBoardCache.unsubscribe(mTransactionListener);
        }

        Log.d(TAG, "notifyProcessResult, total={}, done={}, failure={}", counts[0], counts[1], counts[2]);
        for (ProgressListener l : mListeners) {
            l.onProgressChanged(counts[0], counts[1], counts[2]);
        }
    }

    /**
     * The callback listener for process events.
     */
    private final SubscriptionListener<BinderTransaction> mTransactionListener = new SubscriptionListener<BinderTransaction>() {
        @Override
        public void onCreated(Collection<BinderTransaction> transactions) {
            // No-op
        }

        @Override
        public void onUpdated(Collection<BinderTransaction> transactions) {
            // Return immediately if pending actions are empty.
            if (mPendingActions.isEmpty()) {
                return;
            }

            // Ignore updates while not processing.
            if (!mIsProcessing) {
                return;
            }

            // For matched actions whose transaction completed or whose step left the initial
            // status, the timeout is cancelled so a late message cannot mark them failed.
            boolean hasMatchedItem = false;
            for (PendingAction pendingAction : mPendingActions) {
                for (BinderTransaction transaction : transactions) {
                    if (transaction.equals(pendingAction.transaction)) {
                        if (isSkippable(pendingAction.transaction, pendingAction.step)) {
                            // Cancel the timeout message.
                            mHandler.removeMessages(pendingAction.id);
                        }
                        hasMatchedItem = true;
                        break;
                    }
                }
            }

            // Skip updates if no pending transaction matched.
            if (!hasMatchedItem) {
                return;
            }

            // notify result
            Log.d(TAG, "Processing, update event received.");
            notifyResult();
        }

        @Override
        public void onDeleted(Collection<BinderTransaction> transactions) {
            // Return immediately if pending actions are empty.
            if (mPendingActions.isEmpty()) {
                return;
            }

            boolean hasMatchedItem = false;
            // Deleted entries are removed even when not processing, but progress is reported only
            // while processing.
            Iterator<PendingAction> iterator = mPendingActions.iterator();
            while (iterator.hasNext()) {
                PendingAction pendingAction = iterator.next();
                for (BinderTransaction transaction : transactions) {
                    // The delete event means that corresponding pending action should be deleted.
                    if (transaction.equals(pendingAction.transaction)) {
                        iterator.remove();
                        hasMatchedItem = true;
                        break;
                    }
                }
            }

            // Return immediately if no pending transaction matched or not processing.
            if (!hasMatchedItem || !mIsProcessing) {
                return;
            }

            // notify result
            Log.d(TAG, "Processing, delete event received.");
            notifyResult();
        }
    };

    /**
     * The handler of bulk process actions.
     */
    @SuppressLint("HandlerLeak")
    private class ActionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PendingAction.MSG_NOTIFY_RESULT) {
                notifyResult();
                return;
            }

            // A timeout is ignored when its action is already done or failed, or is no longer
            // tracked.
            for (PendingAction pendingAction : mPendingActions) {
                if (pendingAction.isDone() || pendingAction.isFailed()) {
                    continue;
                }
                if (msg.what == pendingAction.id) {
                    Log.d(TAG, "Processing timeout: {}", pendingAction);
                    pendingAction.timeout = true;
                    notifyResult();
                    return;
                }
            }

            super.handleMessage(msg);
        }
    }
}
