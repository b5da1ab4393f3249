package com.belrazo.binder.model;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, where the data layer's callbacks arrive.
 */
public final class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
