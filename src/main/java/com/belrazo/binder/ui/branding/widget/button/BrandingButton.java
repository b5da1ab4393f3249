package com.belrazo.binder.ui.branding.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.widget.BrandingBgButton;

/**
 * The app's main action button, filled with the branding colour.
 */
public class BrandingButton extends BrandingBgButton {

    public BrandingButton(Context context) {
        this(context, null);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
