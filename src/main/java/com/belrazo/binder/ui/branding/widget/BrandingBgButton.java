/*
 * A button whose background tint is the branding colour and whose text takes the on-branding
 * colour, both read once when it is built.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A button filled with the branding colour.
 */
public class BrandingBgButton extends AppCompatButton {

    public BrandingBgButton(Context context) {
        this(context, null);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor's preview the button keeps its theme look, and a later branding
        // change does not repaint a button that already exists.
        if (!isInEditMode()) {
            // A single-colour state list gives every state, pressed or disabled, the same tint.
            ViewCompat.setBackgroundTintList(this,
                    ColorStateList.valueOf(BrandingManager.getInstance().getBrandingColor()));
            setTextColor(BrandingManager.getInstance().getTitleTextColor());
        }
    }
}
