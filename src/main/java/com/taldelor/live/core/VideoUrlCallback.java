/*
 * Passes a video URL response's code and quality URL to the optional callback. Unlike the other
 * session callbacks, it forwards the URL even when the code is not 200 and caches nothing on the
 * session.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.response.VideoUrlResponse;
import com.taldelor.live.core.model.VideoQualityUrl;

final class VideoUrlCallback implements ApiCallback {

    private GLRoomSession.Callback callback;

    VideoUrlCallback(GLRoomSession session, GLRoomSession.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(BaseClient response) {
        VideoUrlResponse videoUrlResponse = (VideoUrlResponse) response;
        int errorCode = videoUrlResponse.getCode();
        VideoQualityUrl videoQualityUrl = videoUrlResponse.getVideoQualityUrl();
        if (callback != null) {
            callback.onFinish(errorCode, videoQualityUrl);
        }
    }
}
