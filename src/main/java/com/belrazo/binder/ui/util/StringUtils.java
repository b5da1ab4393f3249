/*
 * Null-safe string checks plus regex classification of emails and URLs. isUrl first matches a
 * general host-or-IP pattern, then rejects text that is also an email or one of the view, meeting
 * or room link forms on the configured server host. Those host patterns are rebuilt on every call
 * from AppConfig's server URL, with the scheme stripped by getServerHost.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.AppConfig;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Case-insensitive. It needs a dot-separated name with a final label of 2 to 6 letters, or a
     * dotted IPv4 address, so "example.com:8080/a/b" matches and a bare "localhost" does not.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "^" +
                    "((https|http)?://)?" +
                    "(([0-9]{1,3}\\.){3}[0-9]{1,3}|" +                  // IP address
                    "([0-9a-z_!~*'()-]+\\.)*" +                         // tertiary domain(s)
                    "([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\." +          // second level domain
                    "[a-z]{2,6})" +                                     // first level domain
                    "(:[0-9]{1,5})?" +                                  // port number
                    "((/?)|" +                                          // a slash isn't required if there is no file name
                    "(\\/[0-9a-z_!~*'().;?:@&=+$,%#-]+)+\\/?)$", Pattern.CASE_INSENSITIVE
    );

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-zA-Z0-9.'_%+-]+@([a-zA-Z0-9][a-zA-Z0-9-]{0,64})(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+$");

    public static boolean isBlank(String str) {
        // Whitespace-only counts as blank here but not in isEmpty, so " " gives true here and
        // false there.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String nullToEmpty(String str) {
        if (isBlank(str)) {
            return "";
        } else {
            return str;
        }
    }

    public static boolean isEmail(String input) {
        if (isBlank(input)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(input).matches();
    }

    public static boolean isEqual(final CharSequence src, final CharSequence dst) {
        // Uses equals of the concrete type, so a String and a StringBuilder with the same text
        // compare unequal.
        return src == null ? dst == null : src.equals(dst);
    }

    /**
     * isUrl, the url means the link open from the browser
     */
    public static boolean isUrl(final String input) {
        // Unlike isEmail, a null input is not checked, and the matcher throws
        // NullPointerException.
        return URL_PATTERN.matcher(input).matches() && !isEmail(input) && !isViewUrl(input) && !isRoomOrMeetingUrl(input);
    }

    private static boolean isViewUrl(final String input) {
        String hostname = getServerHost();
        Pattern VIEW_URL = Pattern.compile("^((https|http)://)?" + hostname
                + "(/[a-zA-Z0-9]*)?(/#view|/#/view|/v)/[a-zA-Z0-9]{50,60}$");
        return VIEW_URL.matcher(input).matches();
    }

    private static boolean isRoomOrMeetingUrl(final String input) {
        final String hostname = getServerHost();

        Pattern USER_MEETING_URL = Pattern
                .compile("^((https|http)://)?" + hostname + "/\\d{9,15}$");
        Pattern JOIN_MEETING_URL = Pattern
                .compile("^((https|http)://)?" + hostname
                        + "(/[a-zA-Z0-9]*)?(/#meet|/#/meet)/[a-zA-Z0-9]{23,40}$");
        Pattern ROOM_MEETING_URL = Pattern
                .compile("^((https|http)://)?" + hostname
                        + "(/[a-zA-Z0-9]*)?(/#room|/#/room|/room)/.*");
        return (USER_MEETING_URL.matcher(input).matches() || JOIN_MEETING_URL.matcher(input).matches() ||
                ROOM_MEETING_URL.matcher(input).matches());
    }

    /**
     * get the server host, without the scheme
     */
    private static String getServerHost() {
        String hostname = AppConfig.getInstance().getServerUrl();
        //remove the http:// https://
        int i = hostname.indexOf("://");
        if (i >= 0) {
            int len = "://".length();
            hostname = hostname.substring(i + len);
        }
        return hostname;
    }

    public static String getEmailUsername(String email){

        String result = "";
        if (!TextUtils.isEmpty(email)) {
            String[] segments = email.split("@");
            // split drops trailing empty parts, so "a@" yields one part and returns "", "a@b@c"
            // yields three, and "@b" yields an empty username.
            if (segments != null && segments.length == 2) {
                result = segments[0];
            }
        }
        return result;
    }
}
