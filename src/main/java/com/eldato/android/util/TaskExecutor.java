package com.eldato.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread based task executor.
 * <p/>
 * A simple wrapper around a fixed thread pool {@link ExecutorService}.
 */
public class TaskExecutor {

    private static int poolSize = 5;
    private ExecutorService executor;
    private static TaskExecutor instance = null;

    private TaskExecutor() {
        executor = Executors.newFixedThreadPool(poolSize);
    }

    /**
     * This lazy init is synchronized, so concurrent first calls share one pool.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Clears the singleton, so the next getInstance builds a fresh pool. Tasks already queued
     * still run.
     */
    public void shutdown() {
        executor.shutdown();
        instance = null;
    }

    public void execute(Runnable runnable) {
        executor.submit(runnable);
    }
}
