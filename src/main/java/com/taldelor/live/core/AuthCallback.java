/*
 * Handles the room auth response. On code 200 it caches the token on the session, syncs the server
 * clock from the token's system time and marks the session valid. It then reports the code and the
 * token, null unless 200, to the caller's callback.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.AuthTokenResponse;
import com.taldelor.live.core.model.AuthToken;

final class AuthCallback implements ApiCallback {

    private GLRoomSession session;
    private GLRoomSession.Callback callback;

    AuthCallback(GLRoomSession session, GLRoomSession.Callback callback) {
        this.session = session;
        this.callback = callback;
    }


    @Override
    public final void onCallback(BaseClient response) {
        AuthTokenResponse tokenResponse = (AuthTokenResponse) response;
        int errorCode = tokenResponse.getCode();
        AuthToken token = null;
        if (errorCode == 200) {
            token = tokenResponse.getToken();
            session.authToken = token;
            GLConfig.setCurrentTimeMills(token.getSystemTime());
            session.valid.set(true);
        }
        if (callback != null) {
            callback.onFinish(errorCode, token);
        }
    }
}
