/*
 * Copies the chatWebServer, statiWebServer and statusWebServer strings from the entity into a
 * ServerUrl; missing keys become empty strings, and nothing is built unless the status already
 * read is 200.
 */
package com.taldelor.live.core.response;

import com.taldelor.live.core.model.ServerUrl;

import org.json.JSONObject;

public final class ServerUrlResponse extends BaseResponse {

    private ServerUrl serverUrl;

    public final ServerUrl getServerUrl() {
        return serverUrl;
    }

    @Override
    protected final void parseEntity(JSONObject obj) {
        if (200 == getStatus()) {
            serverUrl = new ServerUrl();
            serverUrl.setChatWebServerUrl(obj.optString("chatWebServer"));
            serverUrl.setStatiWebServer(obj.optString("statiWebServer"));
            serverUrl.setStatusWebServer(obj.optString("statusWebServer"));
        }
    }

    @Override
    protected final void parseEntities() {
    }
}
