/*
 * Wraps a Callable so that running it never throws, and sends its result to an optional callback
 * on an executor. call runs the wrapped task and turns any exception into a logged warning and a
 * null result. notifyResult is a separate step that the runner must invoke with that result, so
 * the callback fires only when it is called. Each task gets a random 8-character request id when
 * it is built.
 */
package com.ew.commonlogsdk.report;

import com.ew.commonlogsdk.open.SimpleCallback;
import com.ew.commonlogsdk.util.Logger;
import com.ew.commonlogsdk.util.StringUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * 通用任务
 *
 */
public class ReportTask<T> implements Callable<T> {

    private static final String TAG = Logger.makeTag("RptTask");

    private final String requestId; // 请求唯一标识
    private final String taskName;
    private final Callable<T> task;
    private final SimpleCallback<T> callback;
    private final Executor executor;

    public ReportTask(Callable<T> task, SimpleCallback<T> callback) {
        this(null, task, callback);
    }

    public ReportTask(String taskName, Callable<T> task, SimpleCallback<T> callback) {
        this(taskName, task, callback, null);
    }

    public ReportTask(String taskName, final Callable<T> task, SimpleCallback<T> callback,
                      Executor executor) {
        this.taskName = taskName;
        this.task = task;
        this.callback = callback;
        // When no executor is passed, callbacks run on the shared executor from ExecutorProvider.
        this.executor = (executor == null) ? ExecutorProvider.getInstance().getExecutor() : executor;

        // 请求唯一标识
        requestId = StringUtils.randomString(8);
    }

    @Override
    public T call() throws Exception {
        T ret = null;
        try {
            // Any exception from the task is caught, so callers get null for both a failed task
            // and a task that returned null.
            ret = task.call();
        } catch (Exception e) {
            Logger.w(TAG, "call: err: " + e);
        }
        return ret;
    }

    /**
     * The callback is queued on the executor, not run on the caller's thread. Nothing is queued
     * when there is no callback.
     */
    public void notifyResult(final T result) {
        if (callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.callback(result);
                }
            });
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
