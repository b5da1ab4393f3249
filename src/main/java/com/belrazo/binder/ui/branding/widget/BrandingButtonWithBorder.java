/*
 * A button with an unfilled, rounded outline and text, both in the branding colour read once when
 * it is built.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A button outlined and written in the branding colour.
 */
public class BrandingButtonWithBorder extends AppCompatButton {

    public BrandingButtonWithBorder(Context context) {
        this(context, null);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            int color = BrandingManager.getInstance().getBrandingColor();
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable border = new GradientDrawable();
            // Sizes are in dp turned into pixels: at density 2.625 the stroke is Math.round(2.625)
            // = 3 px and the corner radius is 4 × 2.625 = 10.5 px.
            border.setStroke(Math.round(density), color);
            border.setCornerRadius(4 * density);
            // Replaces the theme's background drawable, including its pressed and disabled looks.
            setBackground(border);
            setTextColor(color);
        }
    }
}
