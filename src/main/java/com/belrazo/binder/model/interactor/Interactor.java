package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.api.ApiBase;

/**
 * Interactors report results through this callback, which is the data layer's callback.
 */
public interface Interactor {
    interface Callback<T> extends ApiBase.Callback<T> {
    }
}
