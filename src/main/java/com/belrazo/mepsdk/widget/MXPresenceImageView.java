package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.mepsdk.util.PresenceUtils;

/**
 * A dot in the colour of a presence status.
 */
public class MXPresenceImageView extends AppCompatImageView {

    public MXPresenceImageView(Context context) {
        this(context, null);
    }

    public MXPresenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 100 available, 200 busy, 300 offline, 400 out of office. */
    public void setStatus(int status) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(PresenceUtils.getPresenceColor(status));
        setImageDrawable(dot);
    }
}
