package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.mepsdk.util.PresenceUtils;

/**
 * A presence status: its colour dot and its own message, or the status's name when it has none.
 */
public class MXPresenceTextView extends AppCompatTextView {

    public MXPresenceTextView(Context context) {
        this(context, null);
    }

    public MXPresenceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresence(int status, String message) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(PresenceUtils.getPresenceColor(status));
        int size = (int) (getTextSize() * 0.6f);
        dot.setSize(size, size);
        setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
        setCompoundDrawablePadding(size);
        setText(TextUtils.isEmpty(message) ? getContext().getString(PresenceUtils.getPresenceText(status)) : message);
    }
}
