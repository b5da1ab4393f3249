/*
 * Holds a callback of type K for subclasses and leaves execute over an input of type T abstract.
 */
package com.belrazo.mepsdk.domain;

public abstract class BasePresenter<T, K> {

    protected K callback;

    protected BasePresenter(K callback) {
        this.callback = callback;
    }

    public abstract void execute(T t);

    /** Same as execute. */
    public void start(T t) {
        execute(t);
    }

}
