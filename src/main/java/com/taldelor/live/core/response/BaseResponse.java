package com.taldelor.live.core.response;

import com.taldelor.live.core.api.task.BaseClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the shared envelope, then hands a 200 "entity" object to the subclass.
 */
public abstract class BaseResponse extends BaseClient {

    protected abstract void parseEntity(JSONObject jsonObject) throws JSONException;

    protected abstract void parseEntities();

    public void parseResponse(String responseString) throws JSONException {
        JSONObject obj = new JSONObject(responseString);
        // A missing or non-numeric "status" throws before any subclass parsing.
        setStatus(obj.getInt("status"));
        if (200 == getStatus()) {
            // When both keys are present, only "entity" is used.
            if (obj.has("entity")) {
                parseEntity(obj.getJSONObject("entity"));
            } else if (obj.has("entities")) {
                // Throws JSONException if "entities" is not an array; the array itself is not
                // passed on.
                obj.getJSONArray("entities");
                parseEntities();
            }
        }
    }
}
