/*
 * Records user activity events for server-side logging. Each log method fills a small activity
 * object (to-do copy or forward, missed call, file scan, transaction action), serializes it to
 * JSON with Gson, and passes it to postActivityLog with a fixed category and action pair.
 * postActivityLog adds the current user's email and posts through a new ActivityLogApi instance,
 * with the result delivered to a callback. That callback only writes the outcome to the log and
 * calls cleanup on both paths, so callers get no result and never see failures.
 */
package com.belrazo.binder.ui.util;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.belrazo.binder.model.api.ActivityLogApiImpl;
import com.belrazo.binder.model.api.ActivityLogApi;
import com.belrazo.binder.model.api.ApiBase.Callback;
import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.activitylog.CallActivity;
import com.belrazo.binder.ui.activitylog.FileActivity;
import com.belrazo.binder.ui.activitylog.ToDoActivity;
import com.belrazo.binder.ui.activitylog.TransactionActivity;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogger {
    private static final String TAG = "ActivityLogger";

    static String getTag() {
        return TAG;
    }

    /**
     * The to-do's name goes into the userName field, and both binders are sent as strings
     * formatted by BinderNameFormatter.
     */
    public static void logToDoCopied(UserBinder fromBinder, UserBinder toBinder, BinderTodo m) {
        ToDoActivity toDo = new ToDoActivity();
        toDo.setFromBinder(BinderNameFormatter.getBinderName(fromBinder));
        toDo.setToBinder(BinderNameFormatter.getBinderName(toBinder));
        toDo.setUserName(m.getName());
        Gson g = new Gson();
        String jsonData = g.toJson(toDo);
        postActivityLog("TO_DOS", "TO_DO_COPIED", jsonData);
    }

    /**
     * Builds the same payload as logToDoCopied; only the action string differs.
     */
    public static void logToDoForwarded(UserBinder fromBinder, UserBinder toBinder, BinderTodo m) {
        ToDoActivity toDo = new ToDoActivity();
        toDo.setFromBinder(BinderNameFormatter.getBinderName(fromBinder));
        toDo.setToBinder(BinderNameFormatter.getBinderName(toBinder));
        toDo.setUserName(m.getName());
        Gson g = new Gson();
        String jsonData = g.toJson(toDo);
        postActivityLog("TO_DOS", "TO_DO_FORWARDED", jsonData);
    }

    public static void logMissedCall(String callerId, String callerName, String contactType) {
        CallActivity ca = new CallActivity();
        ca.setCallerId(callerId);
        ca.setCallerName(callerName);
        ca.setContactType(contactType);
        Gson g = new Gson();
        String jsonData = g.toJson(ca);
        postActivityLog("CALL_ACTIONS", "USER_MISSED_CALL", jsonData);
    }

    public static void logSessionExpired() {
        // No activity object is built, so the event is posted with an empty data string instead of
        // JSON.
        postActivityLog("USER_SESSIONS", "USER_SESSION_EXPIRED", "");
    }

    public static void logFileScanned(String location, String scannerType, String fileType) {
        FileActivity fa = new FileActivity();
        fa.setLocation(location);
        fa.setScannerType(scannerType);
        fa.setFileType(fileType);
        Gson g = new Gson();
        String jsonData = g.toJson(fa);
        postActivityLog("FILE_ACTIONS", "FILE_SCANNED", jsonData);
    }

    public static void logTransactionActed(BinderStep step) {
        // A null step posts nothing at all.
        if (step == null) {
            return;
        }
        List<String> emails = new ArrayList<String>();
        List<BinderStep.Step> steps = step.getSteps();
        // Without steps the recipients list stays empty and joins to an empty string.
        if (steps != null && !steps.isEmpty()) {
            for (BinderStep.Step s : steps) {
                String email = ContactNameFormatter.getEmail(s.getAssignee());
                emails.add(email);
            }
        }
        String recipients = StringUtils.join(emails, ",");
        TransactionActivity ta = new TransactionActivity();
        ta.setId(step.getId());
        ta.setTitle(step.getTitle());
        ta.setRecipients(recipients);
        Gson g = new Gson();
        String jsonData = g.toJson(ta);
        postActivityLog("TRANSACTIONS", "ACTED_ON_TRANSACTION", jsonData);
    }

    public static void postActivityLog(String category, String action, String data) {
        String email = BinderUtils.getUserEmail(AppConfig.getCurrentUser());
        // Each post gets its own API object. It is final so the callback can reach it and call
        // cleanup once the request ends either way.
        final ActivityLogApi api = new ActivityLogApiImpl();
        api.postActivityLog(category, action, email, data, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(getTag(), "postActivityLog response = {}", response);
                api.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(getTag(), "postActivityLog errorCode = {}, message = {}", errorCode,
                        errorMessage);
                api.cleanup();
            }
        });
    }
}
