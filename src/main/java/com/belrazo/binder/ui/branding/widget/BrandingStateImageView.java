/*
 * Tints the image view's drawable through a colour state list set once at construction. The list
 * gives the branding colour when the view is selected or activated, and a fixed inactive colour
 * otherwise. Inside the layout editor no tint is set and the branding manager is never asked.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.common.framework.R;

/**
 * An icon in the branding colour while selected or activated, grey otherwise.
 */
public class BrandingStateImageView extends AppCompatImageView {

    public BrandingStateImageView(Context context) {
        this(context, null);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            int branding = BrandingManager.getInstance().getBrandingColor();
            // A state list uses the first entry whose states all hold, so the empty set must come
            // last as the fallback; placed first, it would match every state and the icon would
            // never take the branding colour.
            ImageViewCompat.setImageTintList(this, new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_activated}, {}},
                    new int[]{branding, branding, ContextCompat.getColor(context, R.color.mx_icon_inactive)}));
        }
    }
}
