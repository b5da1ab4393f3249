package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.util.SoftKeyboardListener;

/**
 * A content fragment that builds its content only once the user first sees it (a page of a
 * pager): {@link #onCreateViewLazy(Bundle)}, then {@link #onResumeLazy()} on each resume while
 * seen.
 */
public class BaseLazyFragment<P> extends BaseContentFragment<P> {

    private boolean contentCreated;
    private Bundle savedState;
    private SoftKeyboardListener keyboardListener;

    @Override
    protected final void onCreateContent(Bundle savedInstanceState) {
        contentCreated = false;
        savedState = savedInstanceState;
        if (getUserVisibleHint()) {
            createContent();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mRootView != null && !contentCreated) {
            createContent();
            if (isResumed()) {
                onResumeLazy();
            }
        }
    }

    private void createContent() {
        contentCreated = true;
        onCreateViewLazy(savedState);
    }

    /**
     * Builds the content, the first time the user sees the fragment.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /**
     * The fragment resumed with its content built.
     */
    protected void onResumeLazy() {
    }

    /**
     * Whether, while resumed, a hidden soft keyboard takes the focus off the content's field.
     */
    protected boolean isNeedToRegisterKeyboardListener() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentCreated) {
            onResumeLazy();
        }
        if (isNeedToRegisterKeyboardListener() && getActivity() != null) {
            keyboardListener = SoftKeyboardListener.attach(getActivity(),
                    new SoftKeyboardListener.KeyboardVisibilityListener() {
                        @Override
                        public void onKeyboardShow(int keyboardHeight) {
                        }

                        @Override
                        public void onKeyboardHide(int newActivityHeight) {
                            View focused = mRootView == null ? null : mRootView.findFocus();
                            if (focused != null) {
                                focused.clearFocus();
                            }
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        if (keyboardListener != null) {
            keyboardListener.removeListener();
            keyboardListener = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        contentCreated = false;
        super.onDestroyView();
    }
}
