/*
 * Acts as a pass-through screen for tapped remote notifications. When a MepClient session is
 * linked, it hands the launch intent to MepClient.parseRemoteNotification and uses the parsed
 * fields to either open the referenced chat or start the landing activity. With no linked session
 * it routes to on-boarding instead. Both parse callbacks and the unlinked branch end with
 * finish(), so the screen closes once routing is issued.
 */
package com.belrazo.mepwl.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.util.ActivityRouter;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.Map;

public class MEPNotificationActivity extends AppCompatActivity {
    private final static String TAG = MEPNotificationActivity.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MepClient.isLinked()) {
            Intent intent = getIntent();
            if (intent != null) {
                MepClient.parseRemoteNotification(intent, new ApiCallback<Map<String, String>>() {
                    @Override
                    public void onCompleted(Map<String, String> map) {
                        Log.i(TAG, "parseRemoteNotification: result={}", map);
                        if (map != null) {
                            // The chat id comes from the parsed map, but action_loc_key is read
                            // straight from the launch intent's extras. A notification whose loc
                            // key is "BHA" or "CHA" goes to the landing screen even when it
                            // carries a chat id.
                            boolean hasChatId = map.get("chat_id") != null;
                            String loc_key = intent.getStringExtra("action_loc_key");

                            // Launch chat view if the chat id is included in notification message
                            if (hasChatId && !"BHA".equals(loc_key) && !"CHA".equals(loc_key)) {
                                String feedSeq = map.get("feed_sequence");
                                // A missing, empty or non-numeric feed_sequence leaves the
                                // sequence at 0. For example, "42" gives 42, while "abc" throws
                                // NumberFormatException, which is swallowed, so 0 is passed to
                                // openChat.
                                long sequence = 0;
                                if (!TextUtils.isEmpty(feedSeq)) {
                                    try {
                                        sequence = Long.parseLong(feedSeq);
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                MepClient.openChat(map.get("chat_id"), sequence, new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void aVoid) {
                                        onChatCallbackDone(aVoid);
                                    }

                                    public void onChatCallbackDone(Void aVoid) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                    }
                                });
                            } else {
                                // Open landing activity
                                ActivityRouter.startLandingActivity(MEPNotificationActivity.this);
                            }
                        }
                        // Runs as soon as openChat or the landing start has been issued, without
                        // waiting for openChat's callback. When the parsed map is null, nothing is
                        // opened and the activity simply closes.
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        finish();
                    }
                });
            }
        } else {
            // Launch the On-Boarding screen
            ActivityRouter.startOnBoarding(this, null);
            finish();
        }
    }
}
