package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * A row of the profile screen that opens another screen: its title (android:text) and a chevron.
 */
public class MXProfileItemView extends AppCompatTextView {

    public MXProfileItemView(Context context) {
        this(context, null);
    }

    public MXProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        TypedValue ripple = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        setBackgroundResource(ripple.resourceId);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, com.belrazo.mepsdk.R.drawable.mep_ic_chevron, 0);
    }
}
