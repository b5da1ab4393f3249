package com.belrazo.binder.ui.branding.color;

import android.graphics.Color;

/**
 * Colour arithmetic.
 */
public class ColorUtil {

    /**
     * The colour moved towards white by the fraction (0 keeps it, 1 gives white).
     */
    public static int adjustColor(int color, float fraction) {
        int r = Color.red(color) + Math.round((255 - Color.red(color)) * fraction);
        int g = Color.green(color) + Math.round((255 - Color.green(color)) * fraction);
        int b = Color.blue(color) + Math.round((255 - Color.blue(color)) * fraction);
        return Color.argb(Color.alpha(color), r, g, b);
    }
}
