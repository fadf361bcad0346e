/*
 * Parses a token response whose fields sit at the top level of the body, not under an entity, so
 * parseResponse is replaced outright and the entity hooks are never reached through it.
 */
package com.taldelor.live.core.response;

import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.Role;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthTokenResponse extends BaseResponse {

    private AuthToken token;

    public final AuthToken getToken() {
        return token;
    }

    @Override
    public final void parseResponse(String responseString) throws JSONException {
        JSONObject obj = new JSONObject(responseString);
        setStatus(obj.getInt("status"));
        if (200 == getStatus()) {
            token = new AuthToken();
            token.setAccessToken(obj.optString("accessToken"));
            token.setExpiresIn(obj.optLong("expiresIn"));
            token.setUserStatus(obj.optInt("userStatus"));
            token.setRole(Role.getRole(obj.optInt("role")));
            token.setSystemTime(obj.optLong("systime"));
        }
    }

    @Override
    protected final void parseEntity(JSONObject obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void parseEntities() {
        throw new UnsupportedOperationException();
    }
}
