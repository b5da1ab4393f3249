package com.belrazo.binder.model.api;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.PasswordPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * The data layer's services; each reports its results through a Callback.
 */
public interface ApiBase {
    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String message);
    }

    /** What a successful answer gives the callback. */
    interface Result<T> {
        T of(Response response);
    }

    /** Hands a request's answer to the callback, if any: null on success, else the error. */
    static Sdk.ResponseHandler reply(Callback<Void> callback) {
        return reply(callback, response -> null);
    }

    /** Hands a request's answer to the callback, if any: the result read from it on success, else the error. */
    static <T> Sdk.ResponseHandler reply(final Callback<T> callback, final Result<T> result) {
        return (response, id) -> {
            if (callback == null) {
                return;
            }
            if (response.isSuccess()) {
                callback.onCompleted(result.of(response));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        };
    }

    /** The list under this key in an answer's content; empty when the answer has none. */
    static List<PasswordPolicy> items(Response response, String key) {
        List<PasswordPolicy> items = response.getContent() == null ? null : response.getContent().getList(key);
        return items == null ? new ArrayList<PasswordPolicy>() : items;
    }
}
