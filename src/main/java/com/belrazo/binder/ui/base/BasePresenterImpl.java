package com.belrazo.binder.ui.base;

/**
 * Holds the attached view; the view is null while detached.
 */
public abstract class BasePresenterImpl<V, D> implements Presenter<V, D> {

    protected V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
