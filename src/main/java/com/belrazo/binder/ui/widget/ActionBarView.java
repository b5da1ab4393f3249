package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * A screen's title bar: a left button (text, or back), the title and a right text button. Button
 * clicks go to the listener set with {@link #setOnClickListener}, which tells them apart by id
 * (btn_left_text, btn_right_text).
 */
public class ActionBarView extends LinearLayout {

    private TextView leftButton;
    private TextView titleView;
    private TextView rightButton;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mx_action_bar, this, true);
        leftButton = findViewById(R.id.btn_left_text);
        titleView = findViewById(R.id.actionbar_title);
        rightButton = findViewById(R.id.btn_right_text);
        reset();
    }

    /**
     * Clears the title and hides both buttons.
     */
    public void reset() {
        setTitle("");
        hideLeftButton();
        hideRightButton();
        rightButton.setEnabled(true);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * The click listener of both buttons.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

    public void setLeftButtonText(int resId) {
        leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftButton.setText(resId);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The left button as a back button, with the text (none for 0).
     */
    public void showLeftBackButton(int textResId) {
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_actionbar_back, 0, 0, 0);
        if (textResId != 0) {
            leftButton.setText(textResId);
        } else {
            leftButton.setText(null);
        }
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same as {@link #showLeftBackButton(int)}.
     */
    public void showBackButton(int textResId) {
        showLeftBackButton(textResId);
    }

    /**
     * The left button as a back button without text.
     */
    public void showBackButton() {
        showLeftBackButton(0);
    }

    /**
     * Same as {@link #hideLeftButton()}.
     */
    public void hideBackButton() {
        hideLeftButton();
    }

    public void setRightButtonText(int resId) {
        rightButton.setText(resId);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same as {@link #setRightButtonText(int)}.
     */
    public void showRightTextButton(int resId) {
        setRightButtonText(resId);
    }

    public void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.INVISIBLE);
    }

    public void setRightButtonEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    /**
     * Same as {@link #setRightButtonEnabled(boolean)}.
     */
    public void setRightButtonTextEnable(boolean enabled) {
        setRightButtonEnabled(enabled);
    }
}
