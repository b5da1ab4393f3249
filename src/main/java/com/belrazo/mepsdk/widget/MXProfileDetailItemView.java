package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * A detail of a profile: a title (mx_title) over its value, with a divider above that shows on
 * request.
 */
public class MXProfileDetailItemView extends LinearLayout {
    private final View topDivider;
    private final TextView subtitleView;

    public MXProfileDetailItemView(Context context) {
        this(context, null);
    }

    public MXProfileDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.mep_profile_detail_item, this);
        topDivider = findViewById(R.id.profile_detail_item_divider);
        subtitleView = findViewById(R.id.profile_detail_item_subtitle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MXProfileDetailItemView);
        ((TextView) findViewById(R.id.profile_detail_item_title)).setText(a.getString(R.styleable.MXProfileDetailItemView_mx_title));
        a.recycle();
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setTopDividerVisible(boolean visible) {
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }
}
