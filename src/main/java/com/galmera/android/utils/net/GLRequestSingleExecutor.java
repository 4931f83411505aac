package com.galmera.android.utils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests one after another on a single worker thread.
 */
public class GLRequestSingleExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void doAsync(Runnable r) {
        EXECUTOR.execute(r);
    }
}
