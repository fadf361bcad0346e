/*
 * Runs API tasks on a shared pool of eight threads. execute binds a result object to a task and
 * counts the submission. It then submits a callable that runs the task's execute on a pool thread,
 * and stores the returned Future on the task so the task can later report cancellation.
 * getInstance returns one instance created when the class loads, but the public constructor lets
 * callers build more, each with its own pool.
 */
package com.taldelor.live.core.api.client;

import com.taldelor.live.core.api.task.ApiTask;
import com.taldelor.live.core.api.task.BaseClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * HTTP Api请求管理类：负责 提交任务到全局的线程池
 */
public final class RequestExecutor {
    /** 默认的线程池，负责提交所有HTTP任务 */
    private ExecutorService executor;

    private static RequestExecutor instance = new RequestExecutor();

    public static RequestExecutor getInstance() {
        return instance;
    }

    public RequestExecutor() {
        // Up to eight requests run at once, so one that waits for the route lookup never blocks
        // the lookup itself.
        executor = Executors.newFixedThreadPool(8);
    }

    public final <R extends BaseClient> BaseClient execute(ApiTask<R> task, R result) {
        return submit(executor, task, result);
    }

    /**
     * The task and result locks are both held, so the result, count and future are set as one step
     * against other submitters; the future is stored only after submit returns, so a pool thread
     * that starts first sees isCancelled as false until setFuture runs.
     */
    private <R extends BaseClient> BaseClient submit(ExecutorService executorService, ApiTask<R> task, R result) {
        synchronized (task) {
            synchronized (result) {
                task.setResult(result);
                task.setSubmitCount(task.getSubmitCount() + 1);
                Future<R> future = executorService.submit(new TaskCallable<R>(task));
                task.setFuture(future);
                return result;
            }
        }
    }

    /**
     * Adapts a task to Callable; call returns whatever the task's execute returns, which for
     * BaseRequest is its result object.
     */
    final class TaskCallable<R extends BaseClient> implements Callable {
        private ApiTask<R> task;

        public TaskCallable(ApiTask<R> task) {
            this.task = task;
        }

        public final Object call() {
            return task.execute();
        }
    }
}
