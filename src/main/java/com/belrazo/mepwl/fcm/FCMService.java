/*
 * Receives Firebase push messages and the new tokens Firebase issues. Each message's data payload
 * is copied into Intent extras and checked with MepClient. A message it does not recognise is
 * dropped. One whose action_loc_key matches the literal checked is handed to NotificationHandler
 * on the TaskRunner. Any other becomes a system notification that opens MEPNotificationActivity
 * with the same extras. A new token is passed straight to DeviceRegistrar.
 */
package com.belrazo.mepwl.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.binder.model.TaskRunner;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.notification.NotificationHandler;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.util.Log;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
    private static final String logTag = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // This intent has no target component. It only carries the payload, so the SDK check and
        // the notification builder can read the data as extras.
        Intent intent = new Intent();
        Map<String, String> data = message.getData();

        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }

        Log.i(logTag, "onMessageReceived: intent={}", intent.getExtras());

        if (MepClient.isRemoteNotification(intent)) {
            String title = getString(R.string.app_name);
            // The title defaults to the app name, and a non-empty arg1 value replaces it.
            if (!TextUtils.isEmpty(intent.getStringExtra("arg1"))) {
                title = intent.getStringExtra("arg1");
            }

            // This case returns before a system notification is built, so the handler alone
            // decides what the user sees.
            if ("MIA".equals(intent.getStringExtra("action_loc_key"))) {
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // handles notification in task runner
                        NotificationHandler.handleNotification(FCMService.this, intent);
                    }
                });
                return;
            }

            // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
            // negative. It serves as both the notify id and the PendingIntent request code, which
            // gives each notification its own entry and tap target.
            int notificationId = (int) System.currentTimeMillis();
            showNotification(intent, title, notificationId);
        }
    }

    private void showNotification(Intent intent, String title, int notificationId) {
        String message = MepClient.getNotificationMessageText(this, intent);

        NotificationCompat.Builder builder =
                buildNotification(this, notificationId, title, message,
                        null,
                        intent);

        // These setters run after buildNotification, so ic_notification replaces the launcher icon
        // set there, and the ticker and timestamp are set again.
        builder.setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setTicker(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Notification notification = builder.build();

        // Sound and vibration are OR'd into the built notification's defaults, leaving the other
        // flags untouched.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Builds the shared base of the notification: a tap intent that opens MEPNotificationActivity,
     * the app's notification channel, auto-cancel, and a green light. The caller adds text and
     * style afterwards.
     */
    private NotificationCompat.Builder buildNotification(Context context, int reqCode,
                                    String title, String message, Bitmap largeImage, Intent originIntent) {
        Intent intent = new Intent(context, MEPNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // auto_launch is put before the payload is merged, so a payload key of the same name
        // replaces this false value.
        intent.putExtra("auto_launch", false);
        if(originIntent != null) {
            intent.putExtras(originIntent);
        }

        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting the
        // extras of an earlier, still-visible notification.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, AppConfig.getInstance().getNotificationChannelId());

        // 0 is the default priority level.
        builder.setPriority(0);

        int icon = R.mipmap.ic_launcher;

        builder.setSmallIcon(icon);

        AppConfig.getInstance().getPreference("PREF_KEY_BRANDING_COLOR");

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        if (message != null) {
            builder.setTicker(message);
        }

        if (largeImage != null) {
            builder.setLargeIcon(largeImage);
        }

        // The green light is on 1000 ms and off 1000 ms on devices that support it.
        builder.setLights(Color.GREEN, 1000, 1000);

        builder.setContentTitle(title);

        return builder;
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        // A blank token is ignored by DeviceRegistrar, and an offline client means the token is
        // not sent.
        DeviceRegistrar.registerDevice(this, token);
    }
}
