package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The image picker's result as it travels in an intent: the picked images' paths and whether
 * they are sent at their original size.
 */
public class PickerResult {
    private static final String EXTRA_PATHS = "selected_paths";
    private static final String EXTRA_ORIGINAL_SIZE = "original_size";
    private final Intent intent;

    public PickerResult(Intent intent) {
        this.intent = intent;
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        intent.putStringArrayListExtra(EXTRA_PATHS, paths);
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_PATHS);
        return paths == null ? new ArrayList<String>() : paths;
    }

    public void setOriginalSize(boolean originalSize) {
        intent.putExtra(EXTRA_ORIGINAL_SIZE, originalSize);
    }

    public boolean isOriginalSize() {
        return intent.getBooleanExtra(EXTRA_ORIGINAL_SIZE, false);
    }

    public Intent getIntent() {
        return intent;
    }
}
