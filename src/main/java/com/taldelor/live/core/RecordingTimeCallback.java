/*
 * Reports the code of a recording time response, with null data, to the caller's callback when one
 * exists; nothing is cached, and the session argument is unused.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.StatusResponse;

final class RecordingTimeCallback implements ApiCallback {

    private GLRoomSession.Callback callback;

    RecordingTimeCallback(GLRoomSession session, GLRoomSession.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient response) {
        StatusResponse statusResponse = (StatusResponse) response;
        int errorCode = statusResponse.getCode();
        if (callback != null) {
            callback.onFinish(errorCode, null);
        }
    }
}
