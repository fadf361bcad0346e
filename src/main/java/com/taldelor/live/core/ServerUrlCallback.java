/*
 * Stores the server URL from the response in GLConfig, whatever the code, and posts it with that
 * code to the final callback on the main thread.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.ServerUrlResponse;

final class ServerUrlCallback implements ApiCallback {

    private GLConfig.Callback callback;

    ServerUrlCallback(GLConfig.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient baseResponse) {
        ServerUrlResponse serverUrlResponse = (ServerUrlResponse) baseResponse;
        GLConfig.serverUrl = serverUrlResponse.getServerUrl();
        GLConfig.postCallback(callback, GLConfig.serverUrl, serverUrlResponse.getCode());
    }
}
