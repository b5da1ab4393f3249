/*
 * Colours the layout's default hint with one colour: the branding colour when constructed outside
 * the layout editor, or whatever setEnableColor is given later.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A text field's hint in the branding colour, or the colour set.
 */
public class BrandingTextInputLayout extends TextInputLayout {

    public BrandingTextInputLayout(Context context) {
        this(context, null);
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setEnableColor(BrandingManager.getInstance().getBrandingColor());
        }
    }

    public void setEnableColor(int color) {
        // A single-colour state list returns this colour in every state it is looked up in, and
        // each call replaces the previous one.
        setDefaultHintTextColor(ColorStateList.valueOf(color));
    }
}
