/*
 * Hosts the on-boarding flow in one fragment container. onCreate puts an UnlockingFragment at the
 * base, then handleIntent reads the data URI of the launch or new intent. That URI either starts
 * invite registration, which clears the back stack and fills OnBoardingViewModel from the query
 * parameters, or links a session from a login token. Later fragments are added on top with
 * back-stack entries, and a back-stack listener keeps the toolbar's navigation icon and click
 * action in step through updateNavigation. A scanned QR code can also start SignupActivity.
 */
package com.belrazo.mepwl.onboarding;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.util.ActivityRouter;
import com.belrazo.mepwl.onboarding.collaborating.StartCollaboratingFragment;
import com.belrazo.mepwl.onboarding.invitation.ConfirmInvitationFragment;
import com.belrazo.mepwl.onboarding.invitation.EmailSentFragment;
import com.belrazo.mepwl.onboarding.invitation.UnlockingFragment;
import com.belrazo.mepwl.onboarding.password.CreatePasswordFragment;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.mepwl.login.SsoLoginFragment;
import com.belrazo.mepwl.signup.SignupActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Main activity to show the on-boarding fragments.
 */
public class OnBoardingActivity extends AppCompatActivity {

    private static final String TAG = "OnBoardingActivity";
    private static final String TAG_UNLOCKING = "Unlocking";
    private static final String TAG_CREATE_PASSWORD = "CreatePass";
    private static final int REQUEST_SCAN_QR = 1;
    /**
     * Exact classes that onBackPressed counts as on-boarding screens. Because the lookup uses
     * getClass() equality, a subclass or any other fragment in the manager is not counted.
     */
    private static List<Class<? extends Fragment>> onboardingFragments = Arrays.asList(
            ConfirmInvitationFragment.class,
            EmailSentFragment.class,
            UnlockingFragment.class,
            LoginFragment.class,
            CreatePasswordFragment.class,
            StartCollaboratingFragment.class,
            CustomProfileFragment.class,
            SsoLoginFragment.class
    );
    private Toolbar toolbar;
    private OnBoardingViewModel viewModel;
    private boolean userAlreadyRegistered;

    /**
     * Registered in onCreate and removed in onDestroy, so every push or pop refreshes the toolbar
     * navigation for the fragment now on top.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = () -> updateNavigation();

    /**
     * Builds an explicit intent to this activity carrying the deep-link URI. handleIntent later
     * reads the action, token, email and name parameters from that URI.
     */
    public static Intent createDeepLinkIntent(Context context, Uri data) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        intent.setData(data);
        return intent;
    }

    public static Intent createLaunchIntent(Context context) {
        // The target class comes from ActivityRouter rather than being this class. CLEAR_TASK
        // together with NEW_TASK makes it the root of a fresh task, dropping any activities
        // already there.
        Intent intent = new Intent(context, ActivityRouter.getPrimaryActivity(1001));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wl_activity_on_boarding);
        qiu.niorgai.StatusBarCompat.setStatusBarColor(this, BrandingManager.getInstance().getStatusBarColor());

        // Always use the PORTRAIT mode on the tablet.
        if (KeyboardUtil.isTabletDevice(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        MepSessionManager.initCore();
        viewModel = obtainViewModel();

        // Registered before any fragment is added, so the initial commit from
        // showUnlockingFragment already triggers a navigation refresh.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The unlocking fragment is added without a back-stack entry, so it stays as the base that
        // pops return to. It must exist before handleIntent pushes the create-password or login
        // fragment over it.
        showUnlockingFragment();
        updateNavigation();
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("OnBoardingActivity", "onNewIntent");
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        // Publishes this activity as current while it is in the foreground; onDestroy resets it to
        // null.
        AppConfig.setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Reset the current activity
        AppConfig.setCurrentActivity(null);
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        Fragment currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container);
        // The current fragment is notified even when it is the profile screen, so it can react
        // before the press is swallowed below.
        if (currentFragment instanceof BaseActivity.OnBackPressedListener) {
            ((BaseActivity.OnBackPressedListener) currentFragment).onBackPressed();
        }

        // Going back from the profile screen is not allowed.
        if (currentFragment instanceof CustomProfileFragment) {
            Log.i(TAG, "onBackPressed: cannot back to the previous!");
            return;
        }

        // Works on a copy so that entries can be removed while counting, leaving only fragments
        // whose exact class is in onboardingFragments.
        List<Fragment> backStacks = new ArrayList<>(supportFragmentManager.getFragments());
        Iterator<Fragment> iterator = backStacks.iterator();
        while (iterator.hasNext()) {
            Fragment next = iterator.next();
            int position = onboardingFragments.indexOf(next.getClass());
            if (position == -1) {
                iterator.remove();
            }
        }

        // For example, unlocking plus create-password gives 2, so the default handling pops back
        // to unlocking. With unlocking alone the count is 1 and the activity finishes instead of
        // leaving an empty container.
        if (backStacks.size() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void handleIntent(Intent intent) {
        // Read before the URI checks, so every incoming intent resets the flag, even one without
        // data. handleInviteUri later uses it to choose between the login and create-password
        // screens.
        userAlreadyRegistered = intent.getBooleanExtra("user_already_registered", false);

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        String action = uri.getQueryParameter("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("register".equalsIgnoreCase(action)) {
            // Clear back stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            handleInviteUri(uri);
        } else if ("login".equalsIgnoreCase(action)) {
            // A login link whose token is missing does nothing beyond the toolbar refresh; no
            // progress dialog is shown.
            String token = extractAccessToken(uri);
            if (!TextUtils.isEmpty(token)) {
                ProgressHelper.show(this, null, false);
                MepClient.linkWithAccessToken(token, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        onLoginCompleted(aVoid);
                    }

                    public void onLoginCompleted(Void aVoid) {
                        Log.i(TAG, "onCompleted()");
                        ProgressHelper.dismiss();
                        // set SSO login tag
                        SharedPrefs.putPreference(OnBoardingActivity.this, "tag_sso_login", true);
                        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                        MepClient.registerNotification(FirebaseInstanceId.getInstance().getToken());
                        MepClient.showMEPWindow(OnBoardingActivity.this);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        ProgressHelper.dismiss();
                    }
                });
            }
        }
        // Reached only when the URI has a non-empty action, because the early returns above skip
        // it.
        updateNavigation();
    }

    /**
     * Prefers the "token" parameter and falls back to "access_token". For example,
     * ?action=login&access_token=xyz yields "xyz". When neither is present, the caller's isEmpty
     * check stops the login.
     */
    private static String extractAccessToken(Uri uri) {
        String accessToken = uri.getQueryParameter("token");
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = uri.getQueryParameter("access_token");
        }
        return accessToken;
    }

    public void performConfirmInvitation(View v) {
        // Unlike the show* helpers there is no tag check, so each call pushes another
        // ConfirmInvitationFragment with its own back-stack entry.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        ConfirmInvitationFragment fragment = new ConfirmInvitationFragment();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment, "ConfirmInvitationFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Sign-up with a member's QR code (the one MyQRCodeActivity shows), read by the device's
     * scanner app; see onActivityResult.
     */
    public void performQrSignup(View v) {
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE");
        // The scan is started only when ViewUtils2.canHandleIntent reports a handler; otherwise
        // the call does nothing.
        if (ViewUtils2.canHandleIntent(this, scan)) {
            startActivityForResult(scan, REQUEST_SCAN_QR);
        }
    }

    /** A scanned {"type":"createrelation", "token":...} opens the sign-up with that QR token. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String scanned = data == null ? null : data.getStringExtra("SCAN_RESULT");
        if (requestCode == REQUEST_SCAN_QR && resultCode == RESULT_OK && scanned != null) {
            try {
                // Text that is not a JSON object, or a createrelation object without a "token"
                // key, raises JSONException and is only logged. For example,
                // {"type":"createrelation","token":"abc"} starts SignupActivity with qr_token
                // "abc".
                JSONObject code = new JSONObject(scanned);
                if ("createrelation".equals(code.optString("type"))) {
                    startActivity(new Intent(this, SignupActivity.class).putExtra("qr_token", code.getString("token")));
                }
            } catch (JSONException e) {
                Log.w(TAG, "onActivityResult: not a sign-up code");
            }
        }
    }

    private void showUnlockingFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // The tag lookup prevents a second unlocking fragment when the manager already holds one,
        // such as one restored after recreation.
        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(TAG_UNLOCKING);
        if (fragmentByTag == null) {
            UnlockingFragment fragment = new UnlockingFragment();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, TAG_UNLOCKING);
            fragmentTransaction.commit();
        }
    }

    /**
     * Pushes the password screen for an invite that carries an email, with a back-stack entry so
     * it can be popped back to the unlocking base. The tag check prevents duplicates.
     */
    private void showCreatePassFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(TAG_CREATE_PASSWORD);
        if (fragmentByTag == null) {
            CreatePasswordFragment fragment = new CreatePasswordFragment();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, TAG_CREATE_PASSWORD);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private void showDefaultFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(LoginFragment.TAG);
        // The fragment class comes from ActivityRouter, but it is always tagged with
        // LoginFragment.TAG, so the duplicate check works whichever class is chosen.
        if (fragmentByTag == null) {
            Class<?> fragmentClass = ActivityRouter.getSecondaryActivity(1101);
            Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, LoginFragment.TAG);
            // Add to the back stack
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Four cases decide the toolbar. The password screen gets a close icon that also discards the
     * stored "register_uri" preference. The profile screen gets no icon. Any other screen with
     * back-stack entries gets a back icon that pops one entry. The base screen gets no icon, with
     * a click action that finishes.
     */
    private void updateNavigation() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof CreatePasswordFragment) {
            toolbar.setNavigationIcon(R.drawable.chat_action_close);
            toolbar.getNavigationIcon().setColorFilter(BrandingManager.getInstance().getNavigationIconColor());
            toolbar.setNavigationOnClickListener(v -> {
                SharedPrefs.removePreference(this, "register_uri");
                getSupportFragmentManager().popBackStack();
            });
        } else if (current instanceof CustomProfileFragment) {
            toolbar.setNavigationIcon(null);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(R.drawable.mep_btn_back);
            toolbar.getNavigationIcon().setColorFilter(BrandingManager.getInstance().getNavigationIconColor());
            toolbar.setNavigationOnClickListener(v -> getSupportFragmentManager().popBackStack());
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(v -> finish());
        }
    }

    private OnBoardingViewModel obtainViewModel() {
        // Scoped to this activity, so the same instance outlives configuration changes and holds
        // the invite data across recreation.
        return ViewModelProviders.of(this).get(OnBoardingViewModel.class);
    }

    private void handleInviteUri(Uri uri) {
        // Email, token, names and title are copied from the URI into the view model for the
        // fragments shown next. A missing parameter stores null.
        String email = null;

        if (uri != null) {
            email = uri.getQueryParameter("email");
            viewModel.setEmail(email);
            viewModel.setToken(uri.getQueryParameter("token"));
            viewModel.setFirstName(uri.getQueryParameter("firstname"));
            viewModel.setLastName(uri.getQueryParameter("lastname"));
            viewModel.setTitle(uri.getQueryParameter("title"));
        }

        // An already-registered user goes to the default login screen whatever the URI holds.
        // Otherwise the password screen appears only when the invite has an email, and with
        // neither, the unlocking base stays visible.
        if (userAlreadyRegistered) {
            showDefaultFragment();
        } else if (!TextUtils.isEmpty(email)) {
            showCreatePassFragment();
        }
    }
}
