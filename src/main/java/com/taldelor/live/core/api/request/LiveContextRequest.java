package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.LiveContextResponse;

import org.json.JSONObject;

/**
 * 内部用的API，用于获取直播上下文
 */
public final class LiveContextRequest extends
        BaseRequest<LiveContextResponse> {

    /**
     * No result is set here; it must be set by setResult before the request is run.
     */
    @Override
    protected String getMethodName() {
        return "GetLiveContext";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) {
        // Adds no parameters of its own.
        return params;
    }

}
