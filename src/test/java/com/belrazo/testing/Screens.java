package com.belrazo.testing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.mepsdk.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screens as a user meets them: logged in with the UI set up as the app's start does,
 * and lists read as laid out (the titles of the rows, the row with a title).
 */
public final class Screens {

    private Screens() {
    }

    /** Logs the app in as this seed user, its UI configuration set up as the app's start does. */
    public static void login(String email, String password) {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        FeatureToggles.getInstance().init(RuntimeEnvironment.getApplication());
        LocalServer.login(email, password);
    }

    /** The texts of the rows' titles (R.id.tv_title), top to bottom. */
    public static List<String> titles(RecyclerView list) {
        return titles(list, R.id.tv_title);
    }

    /** The texts of the rows' views of this id, top to bottom. */
    public static List<String> titles(RecyclerView list, int titleId) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    /** The row whose title shows the text; fails when there is none. */
    public static View row(RecyclerView list, String title) {
        return row(list, R.id.tv_title, title);
    }

    /** The row whose view of this id shows the text; fails when there is none. */
    public static View row(RecyclerView list, int titleId, String title) {
        int i = titles(list, titleId).indexOf(title);
        if (i < 0) {
            throw new AssertionError("No row " + title + " in " + titles(list, titleId));
        }
        return list.getChildAt(i);
    }

    private static void layout(RecyclerView list) {
        LocalServer.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
