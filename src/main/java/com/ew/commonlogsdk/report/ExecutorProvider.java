/*
 * Lazily created singleton that owns one single-thread executor. Tasks passed to getExecutor run
 * one at a time, in the order they were submitted, on a daemon thread named ew-report.
 */
package com.ew.commonlogsdk.report;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 共享线程池：上报任务与回调共用一个后台线程。
 */
public class ExecutorProvider {

    private static ExecutorProvider instance;

    /**
     * A daemon thread does not keep the process alive, so tasks still pending at shutdown may
     * never run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ew-report");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorProvider() {
    }

    /**
     * Synchronized, so threads racing on the first call all receive the same instance and the same
     * thread.
     */
    public static synchronized ExecutorProvider getInstance() {
        if (instance == null) {
            instance = new ExecutorProvider();
        }
        return instance;
    }

    /**
     * Exposed only as Executor, so callers can submit tasks but cannot shut the pool down through
     * this type.
     */
    public Executor getExecutor() {
        return executor;
    }
}
