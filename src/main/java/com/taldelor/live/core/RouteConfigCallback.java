/*
 * On code 200 it caches the route API URL in GLConfig, then posts the current apiUrl with the code
 * to the callback.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.ApiUrlResponse;

final class RouteConfigCallback implements ApiCallback {

    private GLConfig.Callback callback;

    RouteConfigCallback(GLConfig.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient response) {
        ApiUrlResponse apiUrlResponse = (ApiUrlResponse) response;
        int errorCode = apiUrlResponse.getCode();
        if (errorCode == 200) {
            GLConfig.apiUrl = apiUrlResponse.getApiUrl();
        }
        // On failure the earlier apiUrl, possibly null, is posted along with the error code.
        GLConfig.postCallback(callback, GLConfig.apiUrl, errorCode);
    }
}
