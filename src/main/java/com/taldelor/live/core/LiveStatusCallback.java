/*
 * Forwards only the status code of a live status response to the optional callback, with null data
 * each time; the session passed to the constructor is not kept.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.StatusOnlyResponse;

final class LiveStatusCallback implements ApiCallback {

    private GLRoomSession.Callback callback;

    LiveStatusCallback(GLRoomSession session, GLRoomSession.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient response) {
        StatusOnlyResponse statusOnlyResponse = (StatusOnlyResponse) response;
        int errorCode = statusOnlyResponse.getCode();

        if (callback != null) {
            callback.onFinish(errorCode, null);
        }
    }
}
