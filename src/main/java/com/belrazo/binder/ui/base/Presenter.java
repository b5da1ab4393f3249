package com.belrazo.binder.ui.base;

/**
 * A screen's presenter: initialized once with its data, then attached to and detached from its
 * view, and cleaned up when the screen goes. A presenter with nothing to do at a step leaves it
 * out.
 *
 * @param <V> the view
 * @param <D> the data it starts from
 */
public interface Presenter<V, D> {

    default void initialize(D data) {
    }

    void attachView(V view);

    default void detachView() {
    }

    default void cleanup() {
    }
}
