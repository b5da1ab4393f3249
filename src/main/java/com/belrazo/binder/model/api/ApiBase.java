package com.belrazo.binder.model.api;

/**
 * The data layer's services; each reports its results through a Callback.
 */
public interface ApiBase {
    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String message);
    }
}
