/*
 * Room token request built on AuthRequest: it posts a fixed room scope with the password, the
 * nickname and a room key that joins the room id and company id.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.response.AuthTokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于获取Token
 */
public final class DefaultAuthRequest extends
        AuthRequest {
    private String password,roomId,nickName;

    public DefaultAuthRequest(String scope, String roomId, String password, String nickName) {
        super();
        this.password = password;
        this.roomId = roomId;
        this.nickName = nickName;
    }

    @Override
    protected String getMethodName() {
        return "AccessToken";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) throws JSONException {
        params.put("scope", "room");
        params.put("password", password);
        params.put("nickName", nickName);
        // Example: room 1001 and company id 7 give roomKey "1001@7"; a null room id appears as the
        // text null.
        params.put("roomKey", roomId + "@" + GLConfig.companyId);
        return params;
    }

}
