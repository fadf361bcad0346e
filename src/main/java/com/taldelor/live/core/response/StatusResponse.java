package com.taldelor.live.core.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its own status field instead of the inherited one, and parseResponse reads it from the
 * body.
 */
public final class StatusResponse extends BaseResponse {

    private int status;

    @Override
    public final int getStatus() {
        return status;
    }

    @Override
    public final void setStatus(int status) {
        this.status = status;
    }

    @Override
    public final void parseResponse(String responseString) throws JSONException {
        JSONObject obj = new JSONObject(responseString);
        obj.optString("accessPath");
        obj.optInt("runtime");
        obj.optLong("systime");
        // A body without "status" sets the status to 0 through optInt.
        status = obj.optInt("status");
    }

    @Override
    protected final void parseEntity(JSONObject obj) {
    }

    @Override
    protected final void parseEntities() {
    }
}
