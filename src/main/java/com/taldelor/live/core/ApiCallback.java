package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;

/**
 * 请求完成后在主线程收到结果
 *
 * @param <T> 请求返回结果类型
 */
public interface ApiCallback<T extends BaseClient> {
    /**
     * The result type must extend BaseClient, as RequestExecutor's results do.
     */
    void onCallback(T result);
}
