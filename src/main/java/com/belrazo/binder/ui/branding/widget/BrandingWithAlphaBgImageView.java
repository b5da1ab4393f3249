/*
 * Gives an image view, when asked, an oval background in the branding colour at a chosen alpha and
 * a branding colour filter on its image. Nothing is applied at construction; callers switch each
 * part on or off. The alpha lives in a field, and each enable builds a new background from it.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * An icon on a round background: each may take the branding colour, the background at an alpha.
 */
public class BrandingWithAlphaBgImageView extends AppCompatImageView {

    /**
     * Defaults to fully opaque until setBackgroundAlpha changes it.
     */
    private int backgroundAlpha = 255;

    public BrandingWithAlphaBgImageView(Context context) {
        this(context, null);
    }

    public BrandingWithAlphaBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The alpha (0-255) of the branding background.
     */
    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
        // Redraws only when the current background is a GradientDrawable, such as after
        // setEnableBrandingBg(true); otherwise the new alpha is used at the next enable.
        if (getBackground() instanceof GradientDrawable) {
            setEnableBrandingBg(true);
        }
    }

    public void setEnableBrandingBg(boolean enable) {
        if (enable) {
            int c = BrandingManager.getInstance().getBrandingColor();
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.argb(backgroundAlpha, Color.red(c), Color.green(c), Color.blue(c)));
            setBackground(bg);
        } else {
            setBackground(null);
        }
    }

    public void setEnableBrandingIcon(boolean enable) {
        if (enable) {
            setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        } else {
            clearColorFilter();
        }
    }
}
