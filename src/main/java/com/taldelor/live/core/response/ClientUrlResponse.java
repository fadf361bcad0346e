/*
 * Builds a ClientUrl from the entity's two visitor URL strings, but only when the status read just
 * before is 200; otherwise clientUrl stays null.
 */
package com.taldelor.live.core.response;

import com.taldelor.live.core.model.ClientUrl;

import org.json.JSONObject;

public final class ClientUrlResponse extends BaseResponse {

    private ClientUrl clientUrl;

    public final ClientUrl getClientUrl() {
        return clientUrl;
    }

    @Override
    protected final void parseEntity(JSONObject obj) {
        if (200 == getStatus()) {
            clientUrl = new ClientUrl();
            clientUrl.setEducVisitorUrl(obj.optString("educVisitorUrl"));
            clientUrl.setModVisitorShareUrl(obj.optString("modVisitorShareUrl"));
        }
    }

    @Override
    protected final void parseEntities() {
    }
}
