// Stand-in for the meeting engine's error (the meeting and call engine is a device and renderer,
// not rebuilt here): the code and message the meet server answered with.
package com.belrazo.meetsdk;

public class MeetError {
    private final int errorCode;
    private final String errorMessage;

    public MeetError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
