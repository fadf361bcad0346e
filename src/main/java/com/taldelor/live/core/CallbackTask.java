/*
 * Carries a callback with its result and code so that GLConfig.postCallback can run it on the main
 * thread through a Handler.
 */
package com.taldelor.live.core;

final class CallbackTask implements Runnable {

    private GLConfig.Callback callback;

    private Object value;

    private int code;

    CallbackTask(GLConfig.Callback callback, Object value, int code) {
        this.callback = callback;
        this.value = value;
        this.code = code;
    }

    @Override
    public final void run() {
        callback.onCallback(value, code);
    }
}
