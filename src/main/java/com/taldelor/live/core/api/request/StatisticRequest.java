/*
 * Uploads a batch of statistic events through the AddStatistics method.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.response.StatusResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于上传统计事件
 */
public final class StatisticRequest extends BaseRequest<StatusResponse> {

    /**
     * A JSON array of events, as StatisticManager builds it.
     */
    private String body;

    public StatisticRequest(String body) {
        super();
        this.body = body;
    }

    @Override
    protected String getMethodName() {
        return "AddStatistics";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) throws JSONException {
        // The body is parsed only here, so a body that is not a JSON array fails when the
        // parameters are built, not in the constructor.
        params.put("events", new JSONArray(body));
        return params;
    }

    public final void setRoomSession(GLRoomSession roomSession) {
        setSession(roomSession);
    }
}
