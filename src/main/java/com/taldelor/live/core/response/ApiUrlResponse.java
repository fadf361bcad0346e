/*
 * Reads one apiUrl string from the entity object of a status-200 body; optString leaves it empty
 * when the key is missing.
 */
package com.taldelor.live.core.response;

import org.json.JSONObject;

public final class ApiUrlResponse extends BaseResponse {

    private String apiUrl;

    public final String getApiUrl() {
        return apiUrl;
    }

    @Override
    protected final void parseEntity(JSONObject obj) {
        apiUrl = obj.optString("apiUrl");
    }

    @Override
    protected final void parseEntities() {
        throw new UnsupportedOperationException();
    }
}
