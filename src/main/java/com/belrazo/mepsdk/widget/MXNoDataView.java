/*
 * Builds a centred vertical pair of text views in code, with the title above the info line, and
 * offers a setter for each.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows when it has nothing: a title and a line of information.
 */
public class MXNoDataView extends LinearLayout {

    private final TextView titleView;
    private final TextView infoView;

    public MXNoDataView(Context context) {
        // Delegates with no attributes, so both constructors build the same two children.
        this(context, null);
    }

    public MXNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        // The title takes the platform's medium text style, while the info line keeps the default
        // style.
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        titleView.setGravity(Gravity.CENTER);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        addView(titleView);
        addView(infoView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setInfo(CharSequence info) {
        infoView.setText(info);
    }
}
