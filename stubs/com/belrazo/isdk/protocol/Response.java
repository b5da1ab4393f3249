// Stand-in for the client core's response (the collaboration server's client core cannot be had).
package com.belrazo.isdk.protocol;

import java.util.Map;

/**
 * The server's answer to a request, or an update of a subscription: a status, an error code and
 * message, and the content node.
 */
public class Response {
    public enum Status {
        SUCCESS, IN_PROGRESS, ERROR
    }

    private final Status status;
    private final int errorCode;
    private final String errorMessage;
    private final PasswordPolicy content;

    public Response(Status status, int errorCode, String errorMessage, Map<String, Object> content) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.content = content == null ? null : new PasswordPolicy(content);
    }

    public static Response success(Map<String, Object> content) {
        return new Response(Status.SUCCESS, 0, null, content);
    }

    public static Response error(int code, String message) {
        return new Response(Status.ERROR, code, message, null);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /** True once no more responses follow for this request. */
    public boolean isCompleted() {
        return status != Status.IN_PROGRESS;
    }

    public boolean isFinished() {
        return isCompleted();
    }

    public PasswordPolicy getContent() {
        return content;
    }

    public PasswordPolicy getData() {
        return content;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMessage() {
        return errorMessage;
    }

    public String getErrorDescription() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "Response{" + status + (errorCode != 0 ? ", code=" + errorCode + ", " + errorMessage : "")
                + ", content=" + content + '}';
    }
}
