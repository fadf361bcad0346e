/*
 * Reports the code of a publish stream state response to the optional callback with null data; the
 * constructor ignores its session argument.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.StatusResponse;

final class PubStreamStateCallback implements ApiCallback {

    private GLRoomSession.Callback callback;

    PubStreamStateCallback(GLRoomSession session, GLRoomSession.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient response) {
        StatusResponse statusResponse = (StatusResponse) response;
        if (callback != null) {
            callback.onFinish(statusResponse.getCode(), null);
        }
    }
}
