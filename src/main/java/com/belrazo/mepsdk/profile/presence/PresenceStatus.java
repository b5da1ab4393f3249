package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtils;

/**
 * A status the user can pick: one of the three presets (available, busy, invisible) or one of the
 * user's saved templates with its own title and text.
 */
public final class PresenceStatus {
    private static final int[] PRESET_STATUSES = {100, 200, 300};

    public final int status;
    public final String title;
    public final String content;
    /** The preset's position, or -1 for a template. */
    private final int preset;

    private PresenceStatus(int status, String title, String content, int preset) {
        this.status = status;
        this.title = title;
        this.content = content;
        this.preset = preset;
    }

    /** Preset 0, 1 or 2: available, busy or invisible, titled with the status's label. */
    public static PresenceStatus preset(int index) {
        int status = PRESET_STATUSES[index];
        String title = AppConfig.getString(status == 300 ? R.string.Presence_Invisible : PresenceUtils.getPresenceText(status));
        return new PresenceStatus(status, title, "", index);
    }

    public static PresenceStatus fromTemplate(PresenceManager.PresenceTemplate template) {
        return new PresenceStatus(template.status, template.title, template.description, -1);
    }

    /** Null for no bundle. */
    public static PresenceStatus fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new PresenceStatus(bundle.getInt("status"), bundle.getString("title"), bundle.getString("content"),
                bundle.getInt("preset", -1));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putInt("preset", preset);
        return bundle;
    }

    /** Whether the template is this template status. */
    public boolean matches(PresenceManager.PresenceTemplate template) {
        return !isPreset() && template.status == status && TextUtils.equals(template.title, title)
                && TextUtils.equals(template.description, content);
    }

    public boolean isPreset() {
        return preset >= 0;
    }
}
