package com.belrazo.sdk.common;

/**
 * Hears an event of the SDK, with its data.
 */
public interface EventListener<T> {
    void onEvent(T data);
}
