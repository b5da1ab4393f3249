/*
 * Checks that a stack activity reached through the container route hosts a fragment named by its
 * class, hands it its arguments, draws its action bar, and routes action bar and dialog button
 * clicks back to it. startScreen first builds a plain stack activity and asks it to show the
 * fragment. It then captures the intent that call started and builds a second activity from that
 * intent. The tests look the fragment up by the "screen" tag.
 */
package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.common.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    /** A screen with an action bar whose buttons it handles, and a dialog it shows. */
    public static class Screen extends BaseFragment<Void> implements View.OnClickListener {
        View clicked;
        CommonDialogFragment positive;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // An empty FrameLayout is enough, because the tests look at the activity's action bar
            // and dialogs rather than at this view.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public ActionBarConfig getActionBarConfig(boolean landscape) {
            // The bar config reads the title from the fragment arguments, so the title shows the
            // value startScreen stored under "title".
            return bar -> {
                bar.setTitle(getArguments().getString("title"));
                bar.setLeftButtonText(android.R.string.cancel);
            };
        }

        @Override
        public void onClick(View v) {
            clicked = v;
        }

        @Override
        public void onClickPositive(CommonDialogFragment dialog) {
            positive = dialog;
        }
    }

    @Before
    public void setUp() {
        // AppConfig gets the application context before each test, ahead of any activity being
        // built.
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private MXStackActivity startScreen(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        // setup() takes this first activity through its creation lifecycle so that it can start
        // another.
        ActivityController<MXStackActivity> starter = Robolectric.buildActivity(MXStackActivity.class).setup();
        // Showing the fragment here starts a new activity instead of adding the fragment to
        // starter; the next line captures the intent that was started.
        ViewUtils2.showFragment(starter.get(), ActivityRouter.getContainerActivity(8), Screen.class.getName(), args, "screen");
        Intent intent = shadowOf(starter.get()).getNextStartedActivity();
        // The hosting activity is built from the captured intent, so its fragment class, arguments
        // and tag come from that intent.
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
    }

    @Test
    public void hostsTheFragmentByClassWithItsArgumentsAndShowsItsActionBar() {
        MXStackActivity activity = startScreen("Meeting");
        Screen screen = (Screen) activity.findFragmentByTag("screen");
        assertEquals("Meeting", screen.getArguments().getString("title"));

        View bar = activity.findViewById(R.id.action_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Meeting", ((TextView) bar.findViewById(R.id.actionbar_title)).getText().toString());
        // Clicking the left button must reach Screen.onClick, since Screen implements
        // OnClickListener.
        bar.findViewById(R.id.btn_left_text).performClick();
        assertEquals(R.id.btn_left_text, screen.clicked.getId());
    }

    @Test
    public void dialogClicksReachTheFragmentThatShowedIt() {
        MXStackActivity activity = startScreen("Files");
        Screen screen = (Screen) activity.findFragmentByTag("screen");
        Bundle extra = new Bundle();
        extra.putString("file", "a.pdf");
        // The dialog carries its own arguments bundle; the test later checks that "file" comes
        // back through the positive callback.
        screen.showDialog(new CommonDialogFragment.Builder(activity).setMessage("Delete?")
                .setPositiveButton(android.R.string.ok, null).setArguments(extra).build(), "delete");
        // The dialog fragment is shown through a transaction, so the main looper must run before
        // the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        CommonDialogFragment dialog = (CommonDialogFragment) activity.findFragmentByTag("delete");
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, screen.positive);
        assertEquals("a.pdf", screen.positive.getArguments().getString("file"));
        // clicked staying null shows that the dialog button went to onClickPositive and not to the
        // view click handler.
        assertNull(screen.clicked);
    }
}
