/*
 * Video address request; the mode is set through setQuality before submission.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.VideoUrlResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于获取视频地址
 */
public final class VideoUrlRequest extends
        BaseRequest<VideoUrlResponse> {

    private int mode;

    @Override
    protected String getMethodName() {
        return "GetVideoUrls";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) throws JSONException {
        // Example: setQuality(2) sends {"mode":2}, while never calling it, or passing 0, sends an
        // empty object.
        if (mode != 0) params.put("mode", mode);
        return params;
    }

    public final void setQuality(int mode) {
        this.mode = mode;
    }

}
