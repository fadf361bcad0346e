/*
 * Stores the token from an app-token response in GLConfig and posts it, with the response code, to
 * the callback held by the AppTokenCallback that started the request.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.AuthTokenResponse;

final class AppTokenResponseCallback implements ApiCallback {

    private AppTokenCallback parent;

    AppTokenResponseCallback(AppTokenCallback appTokenCallback) {
        parent = appTokenCallback;
    }

    @Override
    public final void onCallback(BaseClient baseResponse) {
        AuthTokenResponse appTokenResponse = (AuthTokenResponse) baseResponse;
        // The token is stored before the code is known, so a failed response also replaces the
        // placeholder.
        GLConfig.appToken = appTokenResponse.getToken();
        GLConfig.postCallback(parent.callback, GLConfig.appToken, appTokenResponse.getCode());
    }
}
