/*
 * Replaces the whole parse, so neither entity hook runs and no entity or entities key is looked
 * at.
 */
package com.taldelor.live.core.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its own status and reads it from the body.
 */
public final class StatusOnlyResponse extends BaseResponse {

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
        // Unlike the base class's getInt, optInt gives 0 instead of throwing when status is
        // missing, and getCode sees this value through the overridden getStatus.
        status = obj.optInt("status");
    }

    @Override
    protected final void parseEntity(JSONObject obj) {
    }

    @Override
    protected final void parseEntities() {
    }
}
