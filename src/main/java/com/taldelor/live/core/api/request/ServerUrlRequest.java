/*
 * Server address request with no parameters; its constructor installs a ServerUrlResponse, which
 * RequestExecutor.execute replaces with the object passed there.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.ServerUrlResponse;

import org.json.JSONObject;

/**
 * 内部用的API，用于获取服务器地址
 */
public final class ServerUrlRequest extends
        BaseRequest<ServerUrlResponse> {

    public ServerUrlRequest() {
        setResult(new ServerUrlResponse());
    }

    @Override
    protected String getMethodName() {
        return "GetServerUrl";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) {
        return params;
    }

}
