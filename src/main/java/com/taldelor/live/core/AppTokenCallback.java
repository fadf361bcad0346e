/*
 * Runs after the route configuration lookup: a failure clears the cached app token and reports the
 * error code with null data, while code 200 sends an app-token request.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.request.AppTokenRequest;

final class AppTokenCallback implements GLConfig.Callback {


    /**
     * Read by AppTokenResponseCallback, which delivers the fetched token to it.
     */
    final GLConfig.Callback callback;

    AppTokenCallback(GLConfig.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(Object result, int errorCode) {
        if (errorCode != 200) {
            GLConfig.appToken = null;
            GLConfig.postCallback(callback, null, errorCode);
        } else {
            AppTokenRequest request = new AppTokenRequest(GLConfig.appkey);
            request.setCallback(new AppTokenResponseCallback(this));
            GLConfig.requestExecutor.execute(request, request.createResponse());
        }
    }
}
