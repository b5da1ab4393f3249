/*
 * Converts error codes through two independent switches. convertToSDKErrorCode maps a server code
 * to one of the small SDK constants. convertToSDKErrorMessage maps an SDK constant to an English
 * message. To get text for a server error, apply the first method and feed its result to the
 * second.
 */
package com.belrazo.sdk.common.impl;

/**
 * Turns the server's error codes into the SDK's, which the host app sees, with their messages.
 */
public final class ErrorCodeUtils {
    public static final int NETWORK_ERROR = 1;
    /**
     * No server code maps to this one, so NOT_LINKED only appears where code passes it in
     * directly.
     */
    public static final int NOT_LINKED = 2;
    public static final int AUTH_FAILED = 3;
    public static final int ACCOUNT_LOCKED = 4;
    public static final int ACCOUNT_DISABLED = 5;
    public static final int ORG_EXPIRED = 6;
    public static final int NOT_FOUND = 7;
    public static final int CONFLICT = 8;
    public static final int INVALID_PARAMETER = 9;
    public static final int PERMISSION_DENIED = 10;
    /**
     * This is the result for any unmapped server code. It has no message case of its own, so its
     * text comes from the default branch.
     */
    public static final int UNKNOWN = 100;

    private ErrorCodeUtils() {
    }

    public static int convertToSDKErrorCode(int serverCode) {
        switch (serverCode) {
            case 3000:
                return NETWORK_ERROR;
            case 401:
                return AUTH_FAILED;
            case 2080:
                return ACCOUNT_LOCKED;
            case 2000:
                return ACCOUNT_DISABLED;
            case 2010:
                return ORG_EXPIRED;
            case 404:
                return NOT_FOUND;
            case 409:
                return CONFLICT;
            // Two server codes share one result: convertToSDKErrorCode(422) returns 9, and
            // convertToSDKErrorMessage(9) gives "Invalid parameter".
            case 400:
            case 422:
                return INVALID_PARAMETER;
            case 403:
                return PERMISSION_DENIED;
            // Any other code, for example 500, gives UNKNOWN (100).
            default:
                return UNKNOWN;
        }
    }

    /** The message of an SDK error code. */
    public static String convertToSDKErrorMessage(int sdkCode) {
        // The argument must already be an SDK code. Passing the server code 404 falls through to
        // "Unknown error", while its SDK form 7 gives "Not found".
        switch (sdkCode) {
            case NETWORK_ERROR:
                return "Network error";
            case NOT_LINKED:
                return "Not linked";
            case AUTH_FAILED:
                return "Authentication failed";
            case ACCOUNT_LOCKED:
                return "The account is locked";
            case ACCOUNT_DISABLED:
                return "The account is disabled";
            case ORG_EXPIRED:
                return "The organization has expired";
            case NOT_FOUND:
                return "Not found";
            case CONFLICT:
                return "Already exists";
            case INVALID_PARAMETER:
                return "Invalid parameter";
            case PERMISSION_DENIED:
                return "Permission denied";
            default:
                return "Unknown error";
        }
    }
}
