/*
 * Token request that sends a fixed virtual scope and the app key; with no preset URL, it takes its
 * address from the route lookup in BaseRequest.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.AuthTokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于获取Token
 */
public final class AppTokenRequest extends
		BaseRequest<AuthTokenResponse> {
	private String appKey;

	public AppTokenRequest(String appKey) {
		super();
		this.appKey = appKey;
		setResult(new AuthTokenResponse());
	}

	@Override
	protected String getMethodName() {
		return "AccessToken";
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws JSONException {
		params.put("scope", "virtual");
		params.put("appkey", appKey);
		return params;
	}

}
