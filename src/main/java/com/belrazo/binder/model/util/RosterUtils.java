/*
 * Builds a person's display name from first and last name, falling back to the stored name and
 * then the email.
 */
package com.belrazo.binder.model.util;

import android.text.TextUtils;

/**
 * Display names of people.
 */
public final class RosterUtils {
    private RosterUtils() {
    }

    /**
     * First and last name ("Ann Lee", or last name first for CJK names: "王小明"); without
     * either, the stored name, then the email.
     */
    public static String formatDisplayName(String firstName, String lastName, String email, String name) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        String full;
        // Only the last name's first character decides the order: last "王" and first "小明" give
        // "王小明", with no space between them.
        if (!last.isEmpty() && isCjkChar(last.charAt(0))) {
            full = last + first;
        } else {
            // trim drops the space when one part is empty: "Ann" and "" give "Ann".
            full = (first + " " + last).trim();
        }
        if (!full.isEmpty()) {
            return full;
        }
        // Without a first or last name, a non-empty name wins, then the email, then "".
        return !TextUtils.isEmpty(name) ? name : email == null ? "" : email;
    }

    public static String buildDisplayName(String firstName, String lastName, String email, String name) {
        return formatDisplayName(firstName, lastName, email, name);
    }

    public static boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Only these five Unicode blocks count as CJK.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }
}
