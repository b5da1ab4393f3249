/*
 * Holds the splash screen until a connection is set up, then sends the user either to the main
 * window or to onboarding. ConnectionHelper runs a presenter once it is connected. That presenter
 * fetches the org and routes whether the fetch succeeds or fails. Routing also runs when the
 * connection cannot be set up (onPostTry with false) or when the attempt is cancelled while the
 * activity is still alive. The choice between the two screens depends only on
 * MepClient.isLinked(). Both branches finish the activity, and onDestroy cancels the helper.
 */
package com.belrazo.mepwl.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.GroupSubscription;
import com.belrazo.binder.ui.meet.KeepName;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.domain.BasePresenter;
import com.belrazo.mepwl.util.ActivityRouter;
import com.belrazo.mepwl.util.ConnectionHelper;
import com.belrazo.util.Log;

/**
 * Shows the splash screen
 */
@KeepName
public class SplashActivity extends Activity implements ConnectionHelper.ConnectionCallback {

    private final static String LOG_TAG = SplashActivity.class.getSimpleName();

    /**
     * Owned by this activity from onCreate until onDestroy, where it is cancelled and set to null.
     */
    private ConnectionHelper loader;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate() start");

        super.onCreate(savedInstanceState);
        super.getIntent();

        this.loader = new ConnectionHelper(this, 10);
        // The fetched GroupSubscription is never read. The call only delays routing until the
        // fetch has answered, and an error routes the same way as success.
        this.loader.runWhenConnected(new BasePresenter<String, Void>(null) {
            @Override
            public void execute(String args) {
                ProfileInteractorImpl.getInstance().fetchMockOrg(null, new ApiBase.Callback<GroupSubscription>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        routeAfterSplash(getIntent());
                    }

                    @Override
                    public void onCompleted(GroupSubscription response) {
                        routeAfterSplash(getIntent());
                    }
                });
            }
        }, null);

        Log.d(LOG_TAG, "onCreate() end");
    }

    /**
     * The intent is passed on, but only MepClient.isLinked() picks the branch: linked opens the
     * main window, unlinked opens onboarding.
     */
    private void routeAfterSplash(final Intent intent) {
        boolean isLinked = MepClient.isLinked();
        if (isLinked) {
            openHome(intent);
        } else {
            openRegisterUri(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Open the onboarding page with the saved register URI
     */
    private void openRegisterUri(final Intent intent) {
        String key = "register_uri";
        // Defaults to an empty string when nothing is stored, and an empty value is turned into a
        // null Uri on the next line.
        String uri = (String) SharedPrefs.getPreference(this, key, "");
        ActivityRouter.startOnBoarding(this, TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        super.finish();
    }

    /**
     * Open the main window
     */
    private void openHome(final Intent intent) {
        MepClient.showMEPWindow(this);
        super.finish();
    }

    /**
     * The attempt is cancelled only in onDestroy: a splash the user has left routes nowhere.
     */
    @Override
    public void onTryCancelled() {
        // isDestroyed() stops routing from a splash that has already been torn down.
        if (!isDestroyed()) {
            routeAfterSplash(getIntent());
        }
    }

    @Override
    public void onPostTry(boolean connectionInitialized) {
        if (!connectionInitialized) {    // Continue routing if the connection could not be initialized
            routeAfterSplash(getIntent());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check makes a repeated onDestroy harmless, and clearing the field drops the
        // reference to the helper.
        if (this.loader != null) {
            this.loader.cancel();
            this.loader = null;
        }
    }

    @Override
    public void onPreTry() {
    }
}
