package com.belrazo.sdk.common;

/**
 * The SDK's result callback, with the SDK's error codes.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMsg);
}
