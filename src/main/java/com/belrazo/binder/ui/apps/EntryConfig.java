package com.belrazo.binder.ui.apps;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.common.framework.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The add entries a binder may offer, by id: 0 the binder's files, 10 the photo library, 50 a
 * note, 90 a to-do, 500 "more" (the screen that switches the others on and off); and the
 * filters that decide which of them a binder shows.
 */
public final class EntryConfig {
    public static final int FILES = 0, PHOTOS = 10, NOTE = 50, TODO = 90, MORE = 500;

    private EntryConfig() {
    }

    /** An entry that is off until the user switches it on. */
    public static boolean isDisabledByDefault(int entry) {
        return EntryStates.entries.indexOfKey(entry) >= 0 && !EntryStates.entries.get(entry);
    }

    /** Which entries the user switched on or off, saved as "id=checked;..." under "ids-v2". */
    public static final class EntryStates {
        /** The switchable entries in the order they are listed, with their default states. */
        public static final SparseBooleanArray entries = new SparseBooleanArray();

        static {
            entries.put(PHOTOS, true);
            entries.put(NOTE, true);
            entries.put(TODO, true);
        }

        public static SparseBooleanArray loadStates(SharedPreferences prefs) {
            SparseBooleanArray states = new SparseBooleanArray();
            String saved = prefs.getString("ids-v2", "");
            for (String part : saved.split(";")) {
                String[] kv = part.split("=");
                if (kv.length == 2 && TextUtils.isDigitsOnly(kv[0]) && !kv[0].isEmpty()) {
                    states.put(Integer.parseInt(kv[0]), Boolean.parseBoolean(kv[1]));
                }
            }
            return states;
        }

        /** The saved state of the entry, else its default. */
        public static boolean isEnabled(int entry, SparseBooleanArray states) {
            return states.get(entry, entries.get(entry));
        }
    }

    /** The entries a screen asks for: ids separated by commas; none given means all. */
    public static final class PageConfig {
        private final List<String> included;

        public PageConfig(String config) {
            included = TextUtils.isEmpty(config) ? null : Arrays.asList(config.split(","));
        }

        public boolean isEntryIncluded(int entry) {
            return included == null || included.contains(String.valueOf(entry));
        }
    }

    /** The org's settings: a tag "Disable_<entry id>" set to true turns the entry off. */
    public static final class OrgConfig {
        private final Map<?, ?> tags;

        public OrgConfig(Map<?, ?> tags) {
            this.tags = tags;
        }

        public boolean isEntryAllowed(int entry) {
            return tags == null || !"true".equalsIgnoreCase(String.valueOf(tags.get("Disable_" + entry)));
        }
    }

    /** The entries this app has. */
    public static final class ProductConfig {
        public static boolean isSupported(int entry) {
            return entry == FILES || entry == MORE || EntryStates.entries.indexOfKey(entry) >= 0;
        }
    }

    /** The entries this device can serve: the photo library needs a device with storage for media. */
    public static final class DeviceConfig {
        public static boolean isSupported(int entry) {
            return entry != PHOTOS || android.os.Environment.getExternalStorageDirectory() != null;
        }
    }

    /** The entries a binder allows: a meet's binder has no to-dos. */
    public static final class BinderConfig {
        public static boolean isSupported(UserBinder binder, int entry) {
            return entry != TODO || binder == null || !binder.isMeet();
        }
    }

    /** The icon and title of each entry. */
    public static final class EntryResources {
        public static int icon(int entry) {
            switch (entry) {
                case PHOTOS:
                    return R.drawable.ic_entry_photos;
                case NOTE:
                    return R.drawable.ic_entry_note;
                case TODO:
                    return R.drawable.ic_entry_todo;
                case MORE:
                    return R.drawable.ic_entry_more;
                default:
                    return R.drawable.ic_entry_files;
            }
        }

        public static int title(int entry) {
            switch (entry) {
                case PHOTOS:
                    return R.string.entry_photos;
                case NOTE:
                    return R.string.entry_note;
                case TODO:
                    return R.string.entry_todo;
                case MORE:
                    return R.string.entry_more;
                default:
                    return R.string.entry_files;
            }
        }
    }
}
