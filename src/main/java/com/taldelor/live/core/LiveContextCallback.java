/*
 * Handles the live context response: on code 200 it caches the context on the session for
 * GLRoomSession.getLiveContext(), and it passes the code and context (null unless 200) to the
 * optional callback.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.LiveContextResponse;
import com.taldelor.live.core.model.LiveContext;

final class LiveContextCallback implements ApiCallback {

    private GLRoomSession session;
    private GLRoomSession.Callback callback;

    LiveContextCallback(GLRoomSession session, GLRoomSession.Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient response) {
        LiveContextResponse liveContextResponse = (LiveContextResponse) response;
        int errorCode = liveContextResponse.getCode();
        LiveContext liveContext = null;
        if (errorCode == 200) {
            liveContext = liveContextResponse.getLiveContext();
            // Only a success overwrites the cache, so a failure keeps the previous context.
            session.liveContext = liveContext;
        }
        if (callback != null) {
            callback.onFinish(errorCode, liveContext);
        }
    }
}
