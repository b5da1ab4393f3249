/*
 * Static chat helpers: a time-of-day greeting, creating a contact relation from a QR token, and
 * closing the SDK's base activities. The QR flow checks the token, asks a newly initialised
 * relation service to create the relation, and on success looks up the chat binder for the new
 * contact and opens it. Only then does it report completion. Service errors are logged and
 * forwarded unchanged. The caller's callback is optional, and every path checks it for null before
 * calling it.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.api.RelationService;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.UserRelationManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;

public class ChatUtils {
    private static final String TAG = "ChatUtils";
    private static Properties properties = new Properties();

    public ChatUtils() {

    }

    static String getTag() {
        return TAG;
    }

    /**
     * The hour comes from the device calendar in the default time zone: 0–11 is morning, 12–17
     * afternoon and 18–23 evening. Example: 17:45 has hour 17, so it still gets the afternoon
     * greeting.
     */
    public static String getGreeting() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String greeting = "";
        if (hour >= 0 && hour < 12) {
            greeting = AppConfig.getString(R.string.Good_Morning);
        } else if (hour >= 12 && hour <= 17) {
            greeting = AppConfig.getString(R.string.Good_Afternoon);
        } else {
            greeting = AppConfig.getString(R.string.Good_Evening);
        }
        return greeting;
    }


    public static void createRelationWithQrToken(final Context context,
                                                 String token,
                                                 final ApiCallback<Void> callback) {
        // A null or empty token fails at once with code 500, and no request is sent.
        if (TextUtils.isEmpty(token)) {
            Log.w(TAG, "createRelationWithQRToken: invalid token!");
            if (callback != null) {
                callback.onError(500, "invalid QR token");
            }
            return;
        }
        // A new service instance is made for each call and bound to the shared board request
        // client.
        RelationService relationService = new RelationManager();
        relationService.init(BoardRequestClient.getInstance(), null);
        relationService.createRelationByQrToken(token,
                new ApiBase.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        ContactMember contactMember = (ContactMember) o;
                        onRelationCreated(contactMember);
                    }

                    // Opening the chat is best effort. A null member, a missing relation manager
                    // or no matching binder skips it, but the caller is still told the call
                    // succeeded.
                    public void onRelationCreated(ContactMember contactMember) {
                        Log.i(getTag(), "createRelationWithQRToken: success");
                        if (contactMember != null) {
                            UserRelationManager contactManager =
                                    BelrazoCore.getInstance().getUserRelationManager();
                            if (contactManager != null) {
                                final UserBinder ub = contactManager.findBinderForRelation(contactMember);
                                if (ub != null) {
                                    new OpenChat(context, null).open(ub);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    // The service's code and message are passed to the caller unchanged after
                    // logging.
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(getTag(), "createRelationWithQRToken: errorCode={}, message={}",
                                errorCode, errorMessage);
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * This function will close all binder activities except the given one.
     */
    public static void finishBinderActivities(Activity except) {
        // Only activities extending BaseActivity are finished, and others in the list keep
        // running. The excluded activity is matched by identity, so passing null finishes every
        // BaseActivity.
        List<Activity> runningActivityList = AppConfig.getActivities();
        if (runningActivityList == null || runningActivityList.isEmpty()) {
            return;
        }
        for (Activity activity : runningActivityList) {
            if (activity == except) {
                // Skip "except" activity.
                continue;
            }

            if (activity instanceof BaseActivity) {
                activity.finish();
            }
        }
    }

}
