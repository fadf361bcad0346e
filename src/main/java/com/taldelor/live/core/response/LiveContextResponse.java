/*
 * Turns the entity object into a LiveContext of recording status, player count and stop type, each
 * 0 when absent; parseResponse sets status first, so the 200 check sees the body's status.
 */
package com.taldelor.live.core.response;

import com.taldelor.live.core.model.LiveContext;

import org.json.JSONObject;

public final class LiveContextResponse extends BaseResponse {

    private LiveContext liveContext;

    public final LiveContext getLiveContext() {
        return liveContext;
    }

    @Override
    protected final void parseEntity(JSONObject obj) {
        if (200 == getStatus()) {
            liveContext = new LiveContext();
            liveContext.setRecordingStatus(obj.optInt("recordingStatus"));
            liveContext.setPlayUserCount(obj.optInt("playUserCount"));
            liveContext.setStopType(obj.optInt("stopType"));
        }
    }

    @Override
    protected final void parseEntities() {
    }
}
