/*
 * Chooses which login controls to show (email and password, or one of two single-sign-on layouts)
 * and starts the chosen login. When the view is created it shows the layout for the login type
 * saved last time, or for the type in a string resource. On every start it fetches the SSO
 * options, at once if BelrazoCore reports a connection or later through a connection listener. The
 * options callback derives a type from 0 to 3, saves it, switches the visible group and records
 * the identity-provider ids. Until that happens, every login click only shows an error.
 */
package com.belrazo.mepwl.onboarding.invitation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.AuthService;
import com.belrazo.binder.model.api.AuthServiceImpl;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.login.SsoLoginFragment;
import com.belrazo.util.Log;

import java.util.List;

public class UnlockingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "Unlocking";

    /**
     * showLoginGroup keeps exactly one of these three groups visible at a time.
     */
    private Group emailLoginGroup;
    private Group oneSsoGroup;
    private Group twoSsoGroup;

    private AuthService ssoLoader;
    private BelrazoCore belrazoCore;

    /**
     * Set only at the end of applyOptions and never cleared. Once one fetch succeeds, clicks are
     * allowed for the rest of the fragment's life.
     */
    private boolean loginTypeResolved = false;
    /**
     * Both ids come from the latest options response and stay null when no option of that kind was
     * found.
     */
    private String sharedIdpId = null;
    private String employeeIdpId = null;

    /**
     * Registered in onStart only when offline. On the first connected event it starts the fetch
     * and removes itself, so one registration triggers at most one fetch. If the type is already
     * resolved, connected events do nothing and the listener stays registered until onDestroy.
     */
    private final BelrazoCore.ConnectionListener networkListener = new BelrazoCore.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
            if (isConnected && !loginTypeResolved) {
                Log.d(TAG, "Network updated to connected, retrieveSsoOptions...");
                // call get-sso after network enabled
                ssoLoader.retrieveSsoOptions(ssoOptionsCallback);
                belrazoCore.removeConnectionListener(this);
            }
        }
    };

    /**
     * Called by AuthServiceImpl with the server's SSO options. Results are applied to this
     * fragment's fields and views.
     */
    private final ApiBase.Callback<List<SsoOption>> ssoOptionsCallback = new ApiBase.Callback<List<SsoOption>>() {
        @Override
        public void onCompleted(List<SsoOption> options) {
            applyOptions(options);
        }

        // On error nothing changes: loginTypeResolved keeps its value and the group already on
        // screen stays visible.
        @Override
        public void onError(int i, String s) {
        }

        // Scans the options in order and stops as soon as both kinds have been found.
        public void applyOptions(List<SsoOption> options) {
            String sharedIdp = null;
            String employeeIdp = null;
            String sharedId = null;
            String employeeId = null;
            for (SsoOption option : options) {
                // Options without a types array are skipped.
                if (option.types == null) continue;

                for (int type : option.types) {
                    // The null checks keep the first option of each kind, so later duplicates are
                    // ignored.
                    if (type == 120 && sharedIdp == null) { // shared IDP
                        sharedIdp = option.idpId;
                        sharedId = option.id;
                    } else if (type == 0 && employeeIdp == null) { // employee IDP
                        employeeIdp = option.idpId;
                        employeeId = option.id;
                    }
                }
                if (sharedIdp != null && employeeIdp != null) {
                    break;
                }
            }

            // 0: email login, 1: only one kind of IDP, 2: both kinds on the same IDP, 3: both kinds on different IDPs
            int type = 0;
            // Example: one option with id "a" and types {120, 0} sets both kinds from the same
            // option, so the ids match and the type is 2. Two options with ids "a" and "b" give
            // type 3. Only a 120 match gives type 1, and no match gives 0. sameIdp compares the
            // options' id fields, not their idpId values.
            if (sharedIdp != null || employeeIdp != null) {
                if (sharedIdp != null && employeeIdp != null) {
                    boolean sameIdp = sharedId != null && sharedId.equals(employeeId);
                    type = sameIdp ? 2 : 3;
                } else {
                    type = 1;
                }
            }

            sharedIdpId = sharedIdp;
            employeeIdpId = employeeIdp;
            Log.d(TAG, "updated LoginType to " + type);
            // Saving the type lets the next onViewCreated show the right group before any network
            // reply arrives.
            saveLoginType(type);
            showLoginGroup(type);
            // Set last, so a click can only get past the guard once the ids and visible group have
            // been updated.
            loginTypeResolved = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        belrazoCore = BelrazoCore.getInstance();
        // A new service per fragment instance, used by both onStart and the connection listener.
        ssoLoader = new AuthServiceImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlocking, container, false);
        view.setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        loginButton.setTextColor(BrandingManager.getInstance().getPrimaryColor());

        emailLoginGroup = (Group) view.findViewById(R.id.email_login_group);
        oneSsoGroup = (Group) view.findViewById(R.id.one_sso_login_group);
        twoSsoGroup = (Group) view.findViewById(R.id.two_sso_login_group);

        View oneSsoButton = view.findViewById(R.id.btn_shared_sso_login);
        oneSsoButton.setOnClickListener(this);

        View twoSsoButton = view.findViewById(R.id.btn_client_sso_login);
        twoSsoButton.setOnClickListener(this);

        View twoEmployeeButton = view.findViewById(R.id.btn_employee_sso_login);
        twoEmployeeButton.setOnClickListener(this);

        // Types 0 and 1 both fall through to the email group in showLoginGroup.
        int loginType = readLoginType();
        showLoginGroup(loginType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch repeats on every start, so a returning user picks up changed options. When
        // offline, the listener defers it.
        if (belrazoCore.isConnected()) {
            Log.d(TAG, "onStart, network connected, retrieve sso options...");
            // call get-sso upon each fragment starts
            ssoLoader.retrieveSsoOptions(ssoOptionsCallback);
        } else {
            // listen network change
            belrazoCore.addConnectionListener(networkListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener here covers the case where no connection arrived, so the listener
        // never removed itself.
        belrazoCore.removeConnectionListener(networkListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Before any options arrive the ids are unknown, so every button, including the password
        // login, only shows an error.
        if (!loginTypeResolved) {
            // login type is not resolved yet
            showError();
            return;
        }

        if (R.id.btn_login == id) {
            startPasswordLogin();
        } else if (R.id.btn_shared_sso_login == id) {
            launchSso(sharedIdpId);
        } else if (R.id.btn_client_sso_login == id) {
            launchSso(sharedIdpId);
        } else if (R.id.btn_employee_sso_login == id) {
            launchSso(employeeIdpId);
        }
    }

    private void startPasswordLogin() {
        Bundle args = new Bundle();
        // Type 1 shows the email group. When exactly one kind of provider is known, its SSO URL
        // rides along to LoginFragment under "sso_idpid". With both kinds or neither, the
        // arguments stay empty.
        if (sharedIdpId != null && employeeIdpId == null) {
            Uri sharedSsoLoginUri = buildSsoUri(sharedIdpId);
            args.putString("sso_idpid", sharedSsoLoginUri.toString());
        } else if (sharedIdpId == null && employeeIdpId != null) {
            Uri employeeSsoLoginUri = buildSsoUri(employeeIdpId);
            args.putString("sso_idpid", employeeSsoLoginUri.toString());
        }

        FragmentManager fm = getFragmentManager();
        Fragment fragment = new LoginFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, fragment, LoginFragment.TAG);
        ft.addToBackStack(null);
        // A plain commit is used here; it runs from a click, so the activity's state is normally
        // not yet saved.
        ft.commit();
    }

    private void saveLoginType(int loginType) {
        Context context = getContext();
        // A detached fragment skips saving, so the stored type keeps its previous value.
        if (context != null) {
            SharedPrefs.putPreference(context, "moxo_login_type", loginType);
        }
    }

    private int readLoginType() {
        int loginType = 0;
        Context context = getContext();
        if (context != null) {
            if (SharedPrefs.hasPreference(context, "moxo_login_type")) {
                // The preference is cast to Integer, so the stored value must be an int;
                // saveLoginType writes it from an int.
                loginType = (Integer) SharedPrefs.getPreference(context, "moxo_login_type", 0);
            } else {
                // Used only before any type has been saved. The resource text must parse as an
                // integer, or Integer.valueOf throws NumberFormatException.
                loginType = Integer.valueOf(context.getString(R.string.moxo_sso_type));
            }
        }
        Log.d(TAG, "read last LoginType " + loginType);
        return loginType;
    }

    private void showLoginGroup(int loginType) {
        // Only 2 and 3 pick an SSO group. Any other value, including 0, 1 and unexpected numbers,
        // shows the email group.
        switch (loginType) {
            case 2:
                oneSsoGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                twoSsoGroup.setVisibility(View.GONE);
                break;
            case 3:
                twoSsoGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                oneSsoGroup.setVisibility(View.GONE);
                break;
            default:
                emailLoginGroup.setVisibility(View.VISIBLE);
                oneSsoGroup.setVisibility(View.GONE);
                twoSsoGroup.setVisibility(View.GONE);
                break;
        }
    }

    private void launchSso(String idpId) {
        Uri ssoLoginUri = buildSsoUri(idpId);
        Log.d(TAG, "sso uri = " + ssoLoginUri.toString());
        // The toggle chooses between an in-app SsoLoginFragment and an external ACTION_VIEW
        // handler for the same URL.
        if (FeatureToggles.getInstance().isEnabled(R.bool.sso_using_embed)) {
            Bundle args = new Bundle();
            args.putString(SsoLoginFragment.EXTRA_LOGIN_URL, ssoLoginUri.toString());
            FragmentManager fm = getFragmentManager();
            Fragment fragment = new SsoLoginFragment();
            fragment.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, fragment, SsoLoginFragment.TAG);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, ssoLoginUri);
            // When no activity can handle the URL, nothing is started and no message is shown.
            if (ViewUtils2.canHandleIntent(getActivity(), intent)) {
                startActivity(intent);
            }
        }
    }

    private static Uri buildSsoUri(String idpId) {
        // The result is the configured server URL plus the path segment "ssologin" and the query
        // parameters type, target and idp_id, with the values encoded by Uri.Builder.
        String baseUrl = AppConfig.getInstance().getServerUrl();
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendPath("ssologin")
                .appendQueryParameter("type", "android")
                .appendQueryParameter("target", "moxo://?action=login")
                .appendQueryParameter("idp_id", idpId);
        return builder.build();
    }

    private void showError() {
        FragmentActivity activity = getActivity();
        // When the fragment is detached, no dialog is built because there is no activity to host
        // it.
        if (activity == null) {
            return;
        }
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        builder.setTitle(R.string.Error)
                .setMessage(R.string.Something_went_wrong_Please_try_again)
                .setPositiveButton(R.string.OK, null);
        builder.show();
    }
}
