/*
 * Continues GLConfig.getServerUrl once an app token arrives. A failure posts the error code with
 * null data; on success the token's access token goes onto the waiting ServerUrlRequest, which is
 * then sent through executeServerRequest.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.request.ServerUrlRequest;
import com.taldelor.live.core.model.AuthToken;

final class UserTokenCallback implements GLConfig.Callback {

    private GLConfig.Callback callback;

    private ServerUrlRequest request;

    UserTokenCallback(GLConfig.Callback callback, ServerUrlRequest request) {
        this.callback = callback;
        this.request = request;
    }


    @Override
    public final void onCallback(Object result, int errorCode) {
        AuthToken authToken = (AuthToken) result;
        if (errorCode != 200) {
            GLConfig.postCallback(callback, null, errorCode);
        } else {
            request.setAccessToken(authToken.getAccessToken());
            GLConfig.executeServerRequest(request, callback);
        }
    }
}
