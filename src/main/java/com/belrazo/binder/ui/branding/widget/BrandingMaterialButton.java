package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.button.MaterialButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A material button that takes the branding colour.
 */
public class BrandingMaterialButton extends MaterialButton {

    public BrandingMaterialButton(Context context) {
        this(context, null);
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyBrandingStyle();
        }
    }

    /**
     * Fills the button with the branding colour, with text that reads on it.
     */
    public void applyBrandingStyle() {
        setBackgroundTintList(ColorStateList.valueOf(BrandingManager.getInstance().getBrandingColor()));
        setTextColor(BrandingManager.getInstance().getTitleTextColor());
    }
}
