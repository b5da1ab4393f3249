package com.belrazo.binder.ui.branding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;

/**
 * The app's branding colours: the branding colour (saved under the preference
 * "PREF_KEY_BRANDING_COLOR", else the built-in one) and the colours and filters derived from it.
 */
public class BrandingManager {

    private static final BrandingManager INSTANCE = new BrandingManager();

    private Context context;
    private int brandingColor;
    private boolean loaded;

    public static BrandingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the branding colour again.
     */
    public void reload() {
        Object saved = AppConfig.getInstance().getPreference("PREF_KEY_BRANDING_COLOR");
        brandingColor = saved instanceof Integer ? (Integer) saved : color(R.color.mx_branding_color);
        loaded = true;
    }

    /**
     * The language the branding is shown in, with a context whose resources use it.
     */
    public void setLanguage(String language, Context localeContext) {
        this.context = localeContext;
    }

    private int color(int resId) {
        return ContextCompat.getColor(context != null ? context : AppConfig.getAppContext(), resId);
    }

    public int getBrandingColor() {
        if (!loaded) {
            reload();
        }
        return brandingColor;
    }

    /**
     * Same as {@link #getBrandingColor()}.
     */
    public int getPrimaryColor() {
        return getBrandingColor();
    }

    /**
     * Same as {@link #getBrandingColor()}.
     */
    public int getBrandColor() {
        return getBrandingColor();
    }

    /**
     * Same as {@link #getBrandingColor()}.
     */
    public int getThemeColor() {
        return getBrandingColor();
    }

    /**
     * Same as {@link #getBrandingColor()}.
     */
    public int getTitleBarColor() {
        return getBrandingColor();
    }

    /**
     * Same as {@link #getBrandingColor()}.
     */
    public int getButtonTextColor() {
        return getBrandingColor();
    }

    public int getAccentColor() {
        return color(R.color.colorAccent);
    }

    /**
     * Same as {@link #getAccentColor()}.
     */
    public int getTipColor() {
        return getAccentColor();
    }

    /**
     * The branding colour darkened, for the status bar.
     */
    public int getStatusBarColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(getBrandingColor(), hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    /**
     * The colour of text and icons on the branding colour.
     */
    public int getTitleTextColor() {
        return color(R.color.mx_on_branding);
    }

    /**
     * Same as {@link #getToolbarIconColorFilter()}.
     */
    public ColorFilter getNavigationIconColor() {
        return getToolbarIconColorFilter();
    }

    public int getTextColor() {
        return color(R.color.mx_text_primary);
    }

    /**
     * Same as {@link #getTextColor()}.
     */
    public int getPrimaryTextColor() {
        return getTextColor();
    }

    public int getBackgroundColor() {
        return color(R.color.mx_background);
    }

    public ColorFilter getBrandingColorFilter() {
        return new PorterDuffColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints the icons of a bar in the branding colour.
     */
    public ColorFilter getToolbarIconColorFilter() {
        return new PorterDuffColorFilter(getTitleTextColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same as {@link #getToolbarIconColorFilter()}.
     */
    public ColorFilter getActiveIconColorFilter() {
        return getToolbarIconColorFilter();
    }

    /**
     * Same as {@link #getToolbarIconColorFilter()}.
     */
    public ColorFilter getEnabledColorFilter() {
        return getToolbarIconColorFilter();
    }

    /**
     * The bar icon tint, faded, for a disabled icon.
     */
    public ColorFilter getDisabledColorFilter() {
        int c = getTitleTextColor();
        return new PorterDuffColorFilter(Color.argb(0x61, Color.red(c), Color.green(c), Color.blue(c)),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * The check mark of a selected item, in the branding colour.
     */
    public Drawable getCheckmarkDrawable() {
        Drawable d = ContextCompat.getDrawable(AppConfig.getAppContext(), R.drawable.ic_branding_checkmark).mutate();
        d.setColorFilter(getBrandingColorFilter());
        return d;
    }
}
