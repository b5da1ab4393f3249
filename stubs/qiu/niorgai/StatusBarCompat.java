// Stands in for the StatusBarCompat library (qiu.niorgai, not served): colours the status bar.
package qiu.niorgai;

import android.app.Activity;
import android.os.Build;

public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
