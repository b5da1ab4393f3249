/*
 * Tints the text field's background, its underline, with one colour for every state: the branding
 * colour at construction outside the layout editor, or any colour later passed to setEnableColor.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A text field underlined in the branding colour, or the colour set.
 */
public class BrandingTextInputEditText extends TextInputEditText {

    public BrandingTextInputEditText(Context context) {
        this(context, null);
    }

    public BrandingTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setEnableColor(BrandingManager.getInstance().getBrandingColor());
        }
    }

    public void setEnableColor(int color) {
        // ColorStateList.valueOf gives the same colour for every state, so focused and unfocused
        // underlines look alike; each call replaces the previous tint.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }
}
