package com.belrazo.mepwl;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.isdk.server.Server;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher under Robolectric, as README's "Start the app" says: first
 * with no user linked, then linked as a seed user of the in-process server (each tab of the main
 * window), then logs out; then linked as a user whose org turns home on (the dashboard, and the
 * approvals list its transactions card opens, where the office chairs are approved). Each screen's class and visible texts are printed
 * and its picture saved under target/screens/. Run: {@code mvn -q -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @Test
    public void start() {
        System.out.println("# No user linked");
        LocalServer.reset();
        AppStart.launch(this::show);

        System.out.println("# Linked as " + LocalServer.ALICE);
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        Activity main = AppStart.launch(this::show);
        ViewPager pager = main.findViewById(com.belrazo.mepsdk.R.id.landing_pager);
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            LocalServer.idle();
            show(main);
        }

        System.out.println("# Log out");
        main.findViewById(com.belrazo.mepsdk.R.id.profile_logout).performClick();
        show(AppStart.next());

        System.out.println("# Linked as " + LocalServer.GRACE + ", of an org that turns home on");
        LocalServer.login(LocalServer.GRACE, LocalServer.GRACE_PASSWORD);
        Activity home = AppStart.launch(this::show);
        home.findViewById(com.belrazo.mepsdk.R.id.layout_transaction).performClick();
        Activity list = AppStart.next();
        show(list);

        System.out.println("# " + LocalServer.GRACE + " approves the office chairs");
        // The network permission a device grants at install: the approval goes to the flow's callback URL.
        Shadows.shadowOf(list.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        tap(list.findViewById(com.belrazo.mepsdk.R.id.recyclerView_action_required), "Chairs");
        Activity details = AppStart.next();
        show(details);
        tap(details.getWindow().getDecorView(), "Approve");
        // The stand-in integration records it on the server from its own thread.
        for (int i = 0; i < 250 && !Integer.valueOf(30).equals(Server.get().store().read("board-chairs", "txn-chairs", "status", "u-grace")); i++) {
            SystemClock.sleep(20);
            LocalServer.idle();
        }
        show(details);
        details.finish();
        LocalServer.idle();
        show(list);
    }

    /** Clicks the text view under root that shows exactly this text, or its first clickable parent. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) {
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        throw new AssertionError("Nothing shows " + text);
    }

    private void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        File png = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        System.out.println(activity.getClass().getName() + " " + activity.getTitle() + "\n  " + texts + "\n  " + save(root, png));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static File save(View root, File png) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return png;
    }
}
