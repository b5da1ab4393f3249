package com.belrazo.binder.ui.base;

/**
 * What every presenter may ask of its view.
 */
public interface BaseView {

    void showProgress();

    void hideProgress();

    void showError(String message);
}
