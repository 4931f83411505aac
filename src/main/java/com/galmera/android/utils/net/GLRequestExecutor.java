package com.galmera.android.utils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a pool of worker threads, off the main thread.
 */
public class GLRequestExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void doAsync(Runnable r) {
        EXECUTOR.execute(r);
    }
}
