/*
 * Entry activity for deep links, routing on the URI scheme. On the custom scheme, action=login
 * unlinks any current session and opens onboarding, and action=register is handled directly. An
 * https link with action=register and a token first waits for a server connection through
 * ConnectionHelper. The invitation token is then decoded, rewritten as a custom-scheme register
 * URI, saved under register_uri, and routed to onboarding or the main window. Results the user
 * must see are posted to the static resultHandler, which shows them once a suitable activity is on
 * top, so this activity can finish straight away.
 */
package com.belrazo.mepwl.integration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.mepsdk.domain.BasePresenter;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.util.ConnectionHelper;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoxoSchemeActivity extends AppCompatActivity implements ConnectionHelper.ConnectionCallback {

    private ConnectionHelper connectionHelper;

    /**
     * Shows result dialogs for messages with what 100. arg1 1 gives the new-invitation alert, 2
     * the already-logged-in confirm, and anything else a generic error. retryCount is shared by
     * every message because the handler is static.
     */
    private static final Handler resultHandler = new Handler() {
        private int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Activity activity = AppConfig.getTopActivity();
                Log.i("MoxoSchemeActivity", "handleMessage: top={}", activity);

                // The dialog is shown only when an onboarding or base activity is on top and has
                // window focus. Otherwise the message is re-posted every 100 ms up to 10 times,
                // about one second in total, after which it is dropped and the counter reset.
                if (activity instanceof OnBoardingActivity || activity instanceof BaseActivity) {
                    if (activity.hasWindowFocus()) {
                        Log.i("MoxoSchemeActivity", "handleMessage: top activity is running");
                        retryCount = 0;
                        // The dialog is attached to AppConfig's current context, while its strings
                        // come from the top activity.
                        switch (msg.arg1) {
                            case 1:
                                MXAlertDialog.showAlert(AppConfig.getCurrentContext(),
                                        activity.getString(R.string.title_request_new_invitation),
                                        activity.getString(R.string.request_new_invitation),
                                        R.string.OK,
                                        () -> {
                                        });
                                break;
                            case 2:
                                MXAlertDialog.showConfirm(AppConfig.getCurrentContext(), activity.getString(R.string.title_already_logged_in), activity.getString(R.string.already_logged_in_when_create_account), R.string.Log_Out, R.string.Cancel, new MXAlertDialog.ActionListener() {
                                    @Override
                                    public void onPositive() {
                                        // Choosing Log Out only unlinks the session, and both
                                        // outcomes of the unlink are ignored.
                                        MepClient.unlink(new ApiCallback<Void>() {
                                            public void handleUnlinked(Void result) {

                                            }

                                            @Override
                                            public void onCompleted(Void result) {
                                                handleUnlinked(result);
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMessage) {

                                            }
                                        });
                                    }
                                    @Override
                                    public void onNegative() {
                                    }
                                });
                                break;
                            default:
                                MXAlertDialog.showMessage(AppConfig.getCurrentContext(),
                                        activity.getString(R.string.Something_went_wrong_Please_try_again),
                                        R.string.OK,
                                        () -> {
                                        });
                                break;
                        }
                    } else if (retryCount < 10) {
                        Log.i("MoxoSchemeActivity", "handleMessage: try {} times", retryCount);
                        // A copy is posted because the Looper recycles msg after handleMessage
                        // returns.
                        sendMessageDelayed(Message.obtain(msg), 100);
                        retryCount++;
                    } else {
                        retryCount = 0;
                    }
                } else if (retryCount < 10) {
                    Log.i("MoxoSchemeActivity", "handleMessage: try {} times", retryCount);
                    sendMessageDelayed(Message.obtain(msg), 100);
                    retryCount++;
                } else {
                    retryCount = 0;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MepSessionManager.initCore();

        // With ConnectionHelper's loop, 10 retries means at most 10 connection checks about 200 ms
        // apart, roughly 1.8 s before giving up.
        connectionHelper = new ConnectionHelper(this, 10);

        Intent intent = getIntent();

        boolean handled = false;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                Log.i("MoxoSchemeActivity", "onCreate: uri={}", uri);

                String scheme = uri.getScheme();
                if ("moxo".equalsIgnoreCase(scheme)) {
                    handled = handleMoxoUri(uri);
                } else if ("https".equalsIgnoreCase(scheme)) {
                    handled = handleHttpsUri(uri);
                } else {
                    Log.w("MoxoSchemeActivity", "onCreate: {} not supported!", scheme);
                }
            }
        }
        Log.i("MoxoSchemeActivity", "onCreate: handled={}", handled);

        // An unhandled or unsupported link closes this screen at once. A handled link closes
        // later, from its own path.
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onPreTry() {
        Log.i("MoxoSchemeActivity", "onPreTry: ");
    }

    @Override
    public void onTryCancelled() {
        Log.i("MoxoSchemeActivity", "onTryCancelled: ");
        // Cancelling the connection wait ends the flow without showing anything.
        finish();
    }

    @Override
    public void onPostTry(boolean succeed) {
        Log.i("MoxoSchemeActivity", "onPostTry: success={}", succeed);

        if (!succeed) {
            openLanding();

            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = 0;
            resultHandler.sendMessage(message);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending connection wait tied to this activity.
        if (connectionHelper != null) {
            connectionHelper.cancel();
            connectionHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Returns false only when the action is neither login nor register, which lets onCreate finish
     * the activity.
     */
    private boolean handleMoxoUri(Uri uri) {
        boolean handled = true;

        // The whole URI string is decoded and re-parsed before the query is read. The original,
        // undecoded uri is what gets stored and passed on for register.
        Uri decodedUri = Uri.parse(Uri.decode(uri.toString()));

        String action = decodedUri.getQueryParameter("action");
        if ("login".equalsIgnoreCase(action)) {
            // When linked, onboarding starts only after unlink reports success or error, so both
            // outcomes still reach onboarding. finish() below does not wait for that callback.
            if (MepClient.isLinked()) {
                MepClient.unlink(new ApiCallback<Void>() {
                    public void handleUnlinked(Void result) {
                        startOnBoarding(decodedUri);
                    }

                    @Override
                    public void onCompleted(Void result) {
                        handleUnlinked(result);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        startOnBoarding(decodedUri);
                    }
                });
            } else {
                startOnBoarding(decodedUri);
            }
            finish();
        } else if ("register".equalsIgnoreCase(action)) {
            // save the uri
            SharedPrefs.putPreference(this, "register_uri", uri.toString());
            handleRegisterAction(uri, null);
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Only action=register with a non-empty token counts as handled. With an empty token the
     * landing screen opens first. With a token but another action the activity just finishes.
     */
    private boolean handleHttpsUri(Uri uri) {
        boolean handled = true;

        Uri decodedUri = Uri.parse(Uri.decode(uri.toString()));

        String action = decodedUri.getQueryParameter("action");
        String token = decodedUri.getQueryParameter("token");

        Log.i("MoxoSchemeActivity", "handleAppLink: decodedUri={}", decodedUri);

        if ("register".equalsIgnoreCase(action) && !TextUtils.isEmpty(token)) {
            if (connectionHelper != null) {
                connectionHelper.runWhenConnected(new AppLinkRegistration(), token);
            }
        } else {
            if (TextUtils.isEmpty(token)) {
                openLanding();
            }
            handled = false;
        }

        return handled;
    }

    /**
     * Runs once a connection is confirmed. It decodes the invitation token into a user record and
     * continues the register flow with that record.
     */
    private class AppLinkRegistration extends BasePresenter<String, Void> {

        public AppLinkRegistration() {
            super(null);
        }

        @Override
        public void execute(final String token) {
            ProfileInteractorImpl.decodeInvitationToken(token, new ApiBase.Callback<SequencedItem>() {
                public void handleDecodedUser(SequencedItem data) {
                    // A disabled user is sent through onError with 401, which produces the
                    // request-new-invitation alert (arg1 1).
                    if (data != null && data.isDisabled()) {
                        onError(401, "deactivated user");
                        return;
                    }
                    String strEncodedUri = buildRegisterUri(data, token);
                    Log.i("MoxoSchemeActivity", "handleAppLink: strEncodedUri={}", strEncodedUri);

                    // A null record makes buildRegisterUri return an empty string, so this branch
                    // logs a warning and finishes without routing anywhere.
                    if (!TextUtils.isEmpty(strEncodedUri)) {
                        SharedPrefs.putPreference(MoxoSchemeActivity.this, "register_uri", strEncodedUri);
                        handleRegisterAction(Uri.parse(strEncodedUri), data);
                    } else {
                        Log.w("MoxoSchemeActivity", "handleAppLink: cannot convert to target scheme!");
                        finish();
                    }
                }

                @Override
                public void onCompleted(SequencedItem data) {
                    handleDecodedUser(data);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    openLanding();

                    Message message = Message.obtain();
                    message.what = 100;
                    if (errCode == 401) {
                        message.arg1 = 1;
                        resultHandler.sendMessage(message);
                    } else {
                        message.arg1 = 0;
                        resultHandler.sendMessage(message);
                    }
                    finish();
                }
            });
        }
    }

    private String buildRegisterUri(SequencedItem su, String invToken) {
        // moxo://?action=register&token=...&email=...&firstname=...&lastname=...&title=...

        StringBuffer sb = new StringBuffer(100);
        if (su != null) {
            sb.append("moxo");
            sb.append("://?");
            sb.append("action=register");
            try {
                if (!TextUtils.isEmpty(invToken)) {
                    sb.append("&token=");
                    sb.append(URLEncoder.encode(invToken, "utf-8"));
                }
                if (!TextUtils.isEmpty(su.getEmail())) {
                    sb.append("&email=");
                    sb.append(URLEncoder.encode(su.getEmail(), "utf-8"));
                }

                if (!TextUtils.isEmpty(su.getFirstName())) {
                    sb.append("&firstname=");
                    sb.append(URLEncoder.encode(su.getFirstName(), "utf-8"));
                }

                if (!TextUtils.isEmpty(su.getLastName())) {
                    sb.append("&lastname=");
                    sb.append(URLEncoder.encode(su.getLastName(), "utf-8"));
                }

                if (!TextUtils.isEmpty(su.getTitle())) {
                    sb.append("&title=");
                    sb.append(URLEncoder.encode(su.getTitle(), "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * When linked, the main window opens. The already-logged-in confirm (arg1 2) is queued when
     * data is null, as on the custom-scheme path, or when the invited email differs from the
     * current user's. When not linked, onboarding receives the URI and whether the invited user is
     * already completed. The activity finishes in every case.
     */
    private void handleRegisterAction(Uri uri, SequencedItem data) {
        if (MepClient.isLinked()) {
            MepClient.showMEPWindow(this);
            if (data == null || !TextUtils.equals(data.getEmail(), ProfileInteractorImpl.getInstance().getCurrentUser().getEmail())) {
                Log.i("MoxoSchemeActivity", "handleRegisterAction: already logged in");
                Message message = Message.obtain();
                message.what = 100;
                message.arg1 = 2;
                resultHandler.sendMessage(message);
            }
        } else {
            Intent intent = OnBoardingActivity.createDeepLinkIntent(this, uri);
            intent.putExtra("user_already_registered", data != null && data.isCompleted());
            startActivity(intent);
        }

        finish();
    }

    private void startOnBoarding(Uri uri) {
        startActivity(OnBoardingActivity.createDeepLinkIntent(this, uri));
    }

    private void openLanding() {
        // The landing screen is the main window when a session is linked, and onboarding without a
        // deep link otherwise.
        if (MepClient.isLinked()) {
            MepClient.showMEPWindow(this);
        } else {
            startActivity(OnBoardingActivity.createDeepLinkIntent(this, null));
        }
    }
}
