package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that builds its content in {@link #onCreateContent(Bundle)} with
 * {@link #setContentView(int)} and looks its views up with {@link #findViewById(int)}.
 */
public class BaseContentFragment<P> extends BaseFragment<P> {

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mRootView = new FrameLayout(inflater.getContext());
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onCreateContent(savedInstanceState);
        return mRootView;
    }

    /**
     * Builds the content; called from onCreateView.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    /**
     * Makes the layout the fragment's content, in place of what it showed.
     */
    public void setContentView(int layoutResId) {
        ViewGroup root = (ViewGroup) mRootView;
        root.removeAllViews();
        inflater.inflate(layoutResId, root, true);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }
}
