/*
 * Sets the live status, sending enum ordinals rather than names, so the numbers sent depend on the
 * declaration order of LiveStatus and LiveStopType.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.StatusOnlyResponse;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于设置直播状态
 */
public final class LiveStatusRequest extends
        BaseRequest<StatusOnlyResponse> {

    private int timeout = 30;
    private LiveStatus status;
    private LiveStopType stopType;

    public LiveStatusRequest(int timeout, LiveStatus status, LiveStopType stopType) {
        super();
        this.status = status;
        this.stopType = stopType;
    }

    @Override
    protected String getMethodName() {
        return "SetLiveStatus";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) throws JSONException {
        params.put("timeout", timeout);
        params.put("status", status.ordinal());
        // stopType is read only when the status ordinal is 0, so a null stopType is accepted for
        // other statuses; example: ordinal 2 sends just timeout and status 2.
        if (status.ordinal() == 0)
            params.put("stopType", stopType.ordinal());
        return params;
    }

}
