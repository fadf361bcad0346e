/*
 * Route lookup callback that wakes every thread waiting on the given lock; the lookup's object and
 * code are not passed on, so waiters reread GLConfig.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLConfig;

/**
 * 路由配置返回后唤醒等待的请求线程
 *
 */
final class ConfigWaitCallback implements GLConfig.Callback {
    private Object lock;

    ConfigWaitCallback(BaseRequest request, Object wait) {
        this.lock = wait;
    }

    @Override
    public final void onCallback(Object object, int code) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
