/*
 * Holds the request state shared by the executor and the request: the result object, URL,
 * callback, submission count and the Future from the pool. RequestExecutor writes the result,
 * count and future while holding the task's lock. The request reads the URL and result on a pool
 * thread, and isCancelled reads the future under that same lock. url and callback are plain fields
 * with no locking.
 */
package com.taldelor.live.core.api.task;

import com.taldelor.live.core.ApiCallback;

import java.util.concurrent.Future;

/**
 * 任务处理器基类
 *
 * @param <T> 请求返回结果类型
 */
public abstract class ApiTask<T extends BaseClient> {
	/** 请求返回结果 */
	private T result;
	/** 请求URL： POST HTTP接口 */
	private String url = null;
	/** 回调方法 */
	private ApiCallback<T> callback;

	/** 提交计数器：提交到线程池的次数 */
	private int submitCount;
	/** 线程任务 */
	private Future<T> future;

	public ApiTask(String url) {}

	private synchronized Future<T> getFuture() {
		return future;
	}

	public abstract BaseClient execute();

	public final void setSubmitCount(int submitCount) {
		this.submitCount = submitCount;
	}

	public final void setCallback(ApiCallback<T> callback) {
		this.callback = callback;
	}

	public final String getUrl() {
		return url;
	}

	public final T getResult() {
		return result;
	}

	public final void setResult(T result) {
		this.result = result;
	}

	public final ApiCallback<T> getCallback() {
		return callback;
	}

	public final int getSubmitCount() {
		return submitCount;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setFuture(Future<T> future) {
		this.future = future;
	}

	/**
	 * Returns false until setFuture runs; after that it mirrors Future.isCancelled, which is true
	 * only if cancel succeeded before the task completed.
	 */
	public final boolean isCancelled() {
		synchronized (this) {
			return getFuture() == null ? false : getFuture().isCancelled();
		}
	}
}
