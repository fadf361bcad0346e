/*
 * Log upload request: posts the platform label and a text body and parses the reply into a
 * StatusResponse.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于上传日志
 */
public final class AddLogRequest extends
        BaseRequest<StatusResponse> {
    private String from = "Android";
    private String text;

    public AddLogRequest(String text) {
        super();
        this.text = text;
        // The full address is set here, so fetchResponse skips the route lookup for this request.
        setUrl("https://log.streaming.example/liveApi/" + getMethodName());
        setResult(new StatusResponse());
    }

    @Override
    protected String getMethodName() {
        return "AddLog";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) throws JSONException {
        params.put("from", from);
        params.put("text", text);
        return params;
    }

}
