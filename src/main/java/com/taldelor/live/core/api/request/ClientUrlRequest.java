/*
 * Client address request with an empty parameter object; it presets neither URL nor result, so
 * both come from the route lookup and RequestExecutor.execute.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.ClientUrlResponse;

import org.json.JSONObject;

/**
 * 内部用的API，用于获取客户端地址
 */
public final class ClientUrlRequest extends
        BaseRequest<ClientUrlResponse> {

    @Override
    protected String getMethodName() {
        return "GetClientUrls";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) {
        return params;
    }

}
