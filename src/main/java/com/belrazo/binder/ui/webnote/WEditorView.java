package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.BaseView;

/**
 * The note editor.
 */
public interface WEditorView extends BaseView {
}
