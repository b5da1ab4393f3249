package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

import java.net.URL;

/**
 * Screen helpers: open a fragment in a container activity, finish, toasts, the keyboard, intents.
 */
public class ViewUtils2 {

    private static final String TAG = "ViewUtils2";

    /**
     * Opens the container activity (see ActivityRouter.getContainerActivity) hosting a new
     * instance of the named fragment class with the given arguments, under the given tag.
     */
    public static void showFragment(Context context, Class<?> activityClass, String fragmentClass,
                                    Bundle args, String tag) {
        showFragmentForResult(context, null, -1, activityClass, fragmentClass, args, tag);
    }

    /**
     * Opens a page of the server in the named fragment, shown in the stack container with the
     * page's address among its arguments ("url"). The container covers the screen whether or not
     * modal is set.
     */
    public static void openPage(Context context, String url, String fragmentClass, Bundle args, boolean modal) {
        Bundle pageArgs = args != null ? new Bundle(args) : new Bundle();
        pageArgs.putString("url", url);
        showFragment(context, ActivityRouter.getContainerActivity(8), fragmentClass, pageArgs, null);
    }

    /**
     * As {@link #showFragment}, for a result delivered to the target fragment, or to the context
     * when that is an activity and there is no target.
     */
    public static void showFragmentForResult(Context context, Fragment target, int requestCode,
                                             Class<?> activityClass, String fragmentClass, Bundle args,
                                             String tag) {
        Intent intent = MXStackActivity.createIntent(context, activityClass, fragmentClass, args, tag);
        if (target != null) {
            target.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Same as {@link #finishActivity(Activity)}.
     */
    public static void close(Activity activity) {
        finishActivity(activity);
    }

    public static void setResultAndFinish(Activity activity, int resultCode, Intent data) {
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    /**
     * Hides the soft keyboard from the activity's focused view.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            KeyboardUtil.hideKeyboard(context, ((Activity) context).getWindow().getDecorView());
        }
    }

    /**
     * Same as {@link #hideKeyboard(Context)}.
     */
    public static void dismissKeyboard(Context context) {
        hideKeyboard(context);
    }

    public static void hideKeyboard(Context context, View view) {
        KeyboardUtil.hideKeyboard(context, view);
    }

    /**
     * Same as {@link #hideKeyboard(Context, View)}.
     */
    public static void hideSoftInput(Context context, View view) {
        KeyboardUtil.hideKeyboard(context, view);
    }

    /**
     * Same as {@link #hideKeyboard(Context, View)}.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        KeyboardUtil.hideKeyboard(context, view);
    }

    public static void showToast(Context context, CharSequence text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    /**
     * Same as {@link #showToast(Context, CharSequence)}.
     */
    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    /**
     * Same as {@link #showToast(Context, int)}.
     */
    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    /**
     * Same as {@link #showToast(Context, int)}.
     */
    public static void showTip(Context context, int resId) {
        showToast(context, resId);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, int dp) {
        return dp * getDensity(context);
    }

    /**
     * As {@link #dpToPx}, rounded to whole pixels.
     */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    /**
     * True when some installed activity can handle the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Same as {@link #canResolveIntent(Context, Intent)}.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return canResolveIntent(context, intent);
    }

    /**
     * Same as {@link #canResolveIntent(Context, Intent)}.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return canResolveIntent(context, intent);
    }

    /**
     * Opens the web page in the browser.
     */
    public static void openUrl(Context context, URL url) {
        if (url != null) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
        }
    }

    /**
     * Opens the media file (a recording) in an app that plays its type.
     */
    public static void openMedia(Context context, String uri) {
        Uri data = Uri.parse(uri);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, type != null ? type : "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /** Opens the conversation of the board. */
    public static void openBinder(Context context, String binderId) {
        Bundle args = new Bundle();
        args.putString("binder_id", binderId);
        Navigator.openBinder(context, args);
    }

    /** Opens the server's web app, where meets can be joined in a browser. */
    public static void openWebMeet() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getServerUrl()));
        AppConfig.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Offers the text to the apps that share text, with an optional subject.
     */
    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, subject));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for {}", intent);
        }
    }
}
