/*
 * Holds one out-of-office message as an index plus its title and content. Presets take their text
 * from string resources by index, templates copy it from a presence template, and a Bundle round
 * trip keeps all three fields.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;

/**
 * An out-of-office message: one of the two presets (index 0 or 1) or a saved template (index -1).
 */
public final class OooMessageItem {
    /**
     * One row per preset: its title resource, then its content resource.
     */
    private static final int[][] PRESETS = {
            {R.string.ooo_preset_away_title, R.string.ooo_preset_away_content},
            {R.string.ooo_preset_vacation_title, R.string.ooo_preset_vacation_content}};

    public final int index;
    public final String title;
    public final String content;

    private OooMessageItem(int index, String title, String content) {
        this.index = index;
        this.title = title;
        this.content = content;
    }

    /**
     * Only 0 and 1 are valid; any other index is out of the array's bounds.
     */
    public static OooMessageItem fromIndex(int index) {
        return new OooMessageItem(index, AppConfig.getString(PRESETS[index][0]), AppConfig.getString(PRESETS[index][1]));
    }

    public static OooMessageItem fromTemplate(PresenceManager.PresenceTemplate template) {
        return new OooMessageItem(-1, template.title, template.description);
    }

    /** Null for no bundle. */
    public static OooMessageItem fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // A bundle without an index reads as -1, a template.
        return new OooMessageItem(bundle.getInt("index", -1), bundle.getString("title"), bundle.getString("content"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("title", title);
        bundle.putString("content", content);
        return bundle;
    }

    /** Whether the template is this template message. */
    public boolean matches(PresenceManager.PresenceTemplate template) {
        // A preset never matches; TextUtils.equals also counts two nulls as equal.
        return !isPreset() && template.isOutOfOffice() && TextUtils.equals(template.title, title)
                && TextUtils.equals(template.description, content);
    }

    public boolean isPreset() {
        return index >= 0;
    }
}
