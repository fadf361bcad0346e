/*
 * Handles the client URL response: on code 200 it caches the URL on the session so
 * GLRoomSession.getClientUrl() returns it, and it reports the code and the URL (null unless 200)
 * to the caller.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.ClientUrlResponse;
import com.taldelor.live.core.model.ClientUrl;

final class ClientUrlCallback implements ApiCallback {

    private GLRoomSession.Callback callback;
    private GLRoomSession session;

    ClientUrlCallback(GLRoomSession session, GLRoomSession.Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient response) {
        ClientUrlResponse clientUrlResponse = (ClientUrlResponse) response;
        int errorCode = clientUrlResponse.getCode();
        ClientUrl clientUrl = null;
        if (errorCode == 200) {
            clientUrl = clientUrlResponse.getClientUrl();
            session.clientUrl = clientUrl;
        }
        // The callback is optional; the URL is cached even when none is given.
        if (callback != null) {
            callback.onFinish(errorCode, clientUrl);
        }
    }
}
