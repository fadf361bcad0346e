package com.taldelor.live.core.response;

import com.taldelor.live.core.api.task.BaseClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the shared envelope, then hands a 200 "entity" object to the subclass.
 */
public abstract class BaseResponse extends BaseClient {

    /**
     * The server's status from the body; 0 until a body is read.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A client-side failure (-101 cancelled, -102 send or parse failure, -103 no API address)
     * written with setResultCode comes first; otherwise the server's status.
     */
    public int getCode() {
        return getResultCode() != 0 ? getResultCode() : getStatus();
    }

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
