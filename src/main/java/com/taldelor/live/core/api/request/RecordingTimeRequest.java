/*
 * Sets a recording window by posting startDate and endDate as JSON numbers; the no-argument
 * constructor sends 0 for both, and values pass through unchecked, so their unit and order are the
 * caller's to keep.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于设置录制时间
 */
public final class RecordingTimeRequest extends BaseRequest<StatusResponse> {

	private long startDate = 0;
	private long endDate = 0;

	public RecordingTimeRequest() {
		this(0, 0);
	}

	public RecordingTimeRequest(long startDate, long endDate) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	protected String getMethodName() {
		return "SetRecordingTime";
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws JSONException {
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return params;
	}

}
