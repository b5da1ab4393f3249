/*
 * Infers soft keyboard visibility from changes in the height of the window's visible display
 * frame, checked on each global layout of the activity's decor view. The first layout sets a
 * baseline height. After that, a shrink of more than 200 pixels while hidden reports show with the
 * shrink amount, and a growth of more than 200 while shown reports hide with the new height.
 * attach registers the layout listener and sets the callback, and removeListener unregisters it.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belrazo.util.Log;

public class SoftKeyboardListener {
    /**
     * Pixel threshold; frame changes of 200 or less, such as a 150 pixel bar, are ignored.
     */
    private static final int ISDISPLAYKEYBOARD = 200;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View decorView;
    private int previousHeight;
    private boolean keyboardShown = false;
    private KeyboardVisibilityListener listener;

    public interface KeyboardVisibilityListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int newActivityHeight);
    }

    private SoftKeyboardListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //DecorView is the root view of the screen including the keyboard region.
                decorView.getWindowVisibleDisplayFrame(r);
                int curHeight = r.height();
                // Zero means no baseline has been recorded yet.
                if (previousHeight == 0) {
                    previousHeight = curHeight;
                    return;
                }
                // previousHeight only moves on a reported change, so smaller changes are measured
                // against the old baseline: 1800, then 1750, then 1000 still reports show with
                // 800.
                if (previousHeight == curHeight) {
                    return;
                } else if (previousHeight - curHeight > ISDISPLAYKEYBOARD && !keyboardShown) {
                    // Keyboard display
                    if (listener != null) {
                        Log.d("SoftKeyboardListener", "onKeyboardShow()");
                        keyboardShown = true;
                        // Receives the amount the frame shrank. For example, going
                        // from 1800 to 1000 passes 800.
                        listener.onKeyboardShow(previousHeight - curHeight);
                    }
                    previousHeight = curHeight;
                }
                // Keyboard hide
                if (curHeight - previousHeight > ISDISPLAYKEYBOARD && keyboardShown) {
                    if (listener != null) {
                        Log.d("SoftKeyboardListener", "onKeyboardHide()");
                        keyboardShown = false;
                        listener.onKeyboardHide(curHeight);
                    }
                    previousHeight = curHeight;
                }
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void removeListener() {
        Log.d("SoftKeyboardListener", "removeGlobalLayoutListener()");
        if (decorView != null && layoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    layoutListener);
        }
    }

    private void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public static SoftKeyboardListener attach(Activity activity, final KeyboardVisibilityListener keyboardVisibilityListener)
    {
        Log.d("SoftKeyboardListener", "setListener()");
        SoftKeyboardListener softKeyboardListener = new SoftKeyboardListener(activity);
        softKeyboardListener.setListener(keyboardVisibilityListener);
        return softKeyboardListener;
    }
}
