/*
 * Sets the publish stream state by posting one integer; the no-argument constructor sends state 0,
 * and the route lookup supplies the address because no URL is preset.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于设置推流状态
 */
public final class PubStreamStateRequest extends BaseRequest<StatusResponse> {

	private int state;

	public PubStreamStateRequest() {
		this(0);
	}

	public PubStreamStateRequest(int state) {
		super();
		this.state = state;
	}

	@Override
	protected String getMethodName() {
		return "SetPubStreamState";
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws JSONException {
		params.put("state", state);
		return params;
	}
}
