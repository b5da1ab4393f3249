/*
 * Sets the text colour to the branding colour once, in the constructor. The layout editor keeps
 * the colour from the layout attributes, and any later setTextColor call overrides it.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * Text in the branding colour.
 */
public class BrandingTextView extends AppCompatTextView {

    public BrandingTextView(Context context) {
        this(context, null);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTextColor(BrandingManager.getInstance().getBrandingColor());
        }
    }
}
