/*
 * Passes the play record response's code, with null data, to the caller's callback if one was
 * given; the session argument is not stored.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.StatusResponse;

final class PlayRecordCallback implements ApiCallback {

    private GLRoomSession.Callback callback;

    PlayRecordCallback(GLRoomSession session, GLRoomSession.Callback callback) {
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
