/*
 * Third-party token request: it posts the caller's scope, room id, password and nickname, plus a
 * signature made by StringUtil.getMD5Str over the room id, password and access secret joined in
 * that order.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.response.AuthTokenResponse;
import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于获取Token
 */
public final class ThirdPartyAuthRequest extends
		AuthRequest {
	private String scope,roomId,password,nickName;

	public ThirdPartyAuthRequest(String scope, String roomId, String password, String nickName) {
		super();
		this.scope = scope;
		this.roomId = roomId;
		this.password = password;
		this.nickName = nickName;
	}

	@Override
	protected String getMethodName() {
		return "AccessToken";
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws JSONException {
		params.put("scope", scope);
		params.put("roomId", roomId);
		params.put("password", password);
		params.put("nickName", nickName);
		// Example: room "r1", password "p" and secret S hash the string "r1pS"; reordering the
		// parts changes the signature that is sent.
		params.put("secretKey", StringUtil.getMD5Str(roomId + password + GLConfig.accessSecret));
		return params;
	}

}
