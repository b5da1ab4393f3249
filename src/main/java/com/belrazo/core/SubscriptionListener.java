package com.belrazo.core;

import java.util.Collection;

/**
 * Hears the changes of a subscribed list: entries created, updated and deleted.
 */
public interface SubscriptionListener<T> {
    void onCreated(Collection<T> items);

    void onUpdated(Collection<T> items);

    void onDeleted(Collection<T> items);
}
