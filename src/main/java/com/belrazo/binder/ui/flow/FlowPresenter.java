package com.belrazo.binder.ui.flow;

import com.belrazo.binder.ui.base.Presenter;

/**
 * The presenter of a flow screen.
 */
public interface FlowPresenter<V> extends Presenter<V, Void> {
}
