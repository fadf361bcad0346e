/*
 * Main-thread runnable posted by BaseRequest that hands the request's result to its callback, if
 * one is set; exceptions from the callback are printed and swallowed, so they do not reach the
 * main looper.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.ApiCallback;

/**
 * 回调代码务必在UI线程执行
 *
 */
final class CallbackRunnable implements Runnable {
    private BaseRequest request;

    CallbackRunnable(BaseRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        ApiCallback callback = request.getCallback();
        if (callback != null) {
            try {
                callback.onCallback(request.getResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
