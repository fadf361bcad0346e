/*
 * Records one room playback span, posting the start and end times unchanged as JSON numbers; the
 * code neither checks that the end follows the start nor converts units, so both are the caller's
 * choice.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于添加房间播放记录
 */
public final class PlayRecordRequest extends
        BaseRequest<StatusResponse> {
    private long startPlayTime;
    private long endPlayTime;

    public PlayRecordRequest(long startPlayTime, long endPlayTime) {
        super();
        this.startPlayTime = startPlayTime;
        this.endPlayTime = endPlayTime;
    }

    @Override
    protected String getMethodName() {
        return "AddRoomPlayRecord";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) throws JSONException {
        params.put("startPlayTime", startPlayTime);
        params.put("endPlayTime", endPlayTime);
        return params;
    }

}
