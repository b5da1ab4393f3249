package com.belrazo.binder.ui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Device helpers: the soft keyboard, the network, the device kind, image orientation, dates.
 */
public class KeyboardUtil {

    private static final String TAG = "KeyboardUtil";

    /**
     * True on a Firebase Test Lab device, which sets this system setting.
     */
    public static boolean isTestDevice(Context context) {
        return "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    /**
     * True when running in one of the app's own service processes (a process name with a ":"
     * suffix) rather than the app's main process.
     */
    public static boolean isRemoteService(Context context) {
        String name = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                }
            }
        }
        return name != null && name.contains(":");
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                || (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Same as {@link #isTablet(Context)}.
     */
    public static boolean isTabletDevice(Context context) {
        return isTablet(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same as {@link #isNetworkAvailable(Context)}.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True while a phone or VoIP call holds the audio.
     */
    public static boolean isInPhoneCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.getMode() == AudioManager.MODE_IN_CALL
                || am.getMode() == AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same as {@link #hideKeyboard(Context, View)}.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when the host name has a domain part, as "acme.example.com" has and "acme" has not.
     */
    public static boolean hasDomainSuffix(String domain) {
        int dot = domain == null ? -1 : domain.trim().lastIndexOf('.');
        return dot > 0 && dot < domain.trim().length() - 1;
    }

    public static String formatDate(long time) {
        return DateUtils.formatDateTime(AppConfig.getAppContext(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatDateTime(long time) {
        return DateUtils.formatDateTime(AppConfig.getAppContext(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * The rotation in degrees that the image file's EXIF orientation asks for; 0 when it has none.
     */
    public static int getRotationFromPath(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException e) {
            Log.w(TAG, "getRotationFromPath: {}", e.toString());
            return 0;
        }
    }

    /**
     * Same as {@link #getRotationFromPath(String)}.
     */
    public static int getOrientationFromFile(String path) {
        return getRotationFromPath(path);
    }

    /**
     * As {@link #getRotationFromPath(String)}, for a file or content uri.
     */
    public static int getRotationFromUri(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        if ("file".equals(uri.getScheme())) {
            return getRotationFromPath(uri.getPath());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in == null ? 0 : toDegrees(new ExifInterface(in));
            } catch (IOException e) {
                Log.w(TAG, "getRotationFromUri: {}", e.toString());
            }
        }
        return 0;
    }

    /**
     * Same as {@link #getRotationFromUri(Context, Uri)}.
     */
    public static int getOrientationFromUri(Context context, Uri uri) {
        return getRotationFromUri(context, uri);
    }

    private static int toDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The bitmap turned by the given degrees; the same bitmap when there is nothing to turn.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Lists the installed mail apps as a context menu on the view (item id i is app i) and opens
     * it; returns the list the item ids index.
     */
    public static List<ResolveInfo> showMailAppChooser(Context context, View view, String email) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_EMAIL);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        view.setOnCreateContextMenuListener((menu, v, info) -> {
            for (int i = 0; i < apps.size(); i++) {
                menu.add(0, i, i, apps.get(i).loadLabel(pm));
            }
        });
        view.showContextMenu();
        return apps;
    }

    /**
     * Copies a raw resource to a file in the given folder of the app's files; returns its path, or
     * null when the copy fails.
     */
    public static String copyRawResource(Context context, int resId, String fileName, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (InputStream in = context.getResources().openRawResource(resId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "copyRawResource: {}", e.toString());
            return null;
        }
    }
}
