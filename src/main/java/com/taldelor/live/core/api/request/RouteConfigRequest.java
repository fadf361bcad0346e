package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.ApiUrlResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部用的API，用于获取路由配置
 */
public final class RouteConfigRequest extends
        BaseRequest<ApiUrlResponse> {
    private String appKey;

    public RouteConfigRequest(String appKey) {
        this.appKey = appKey;
        // A fixed URL keeps this request from calling the route lookup it serves; the
        // taldelor.routeUrl system property points it elsewhere.
        setUrl(System.getProperty("taldelor.routeUrl", "https://route.streaming.example/liveApi") + "/" + getMethodName());
        // The result is created here, so it is never null when the request runs.
        setResult(new ApiUrlResponse());
    }

    @Override
    protected String getMethodName() {
        return "GetRouteConfig";
    }

    @Override
    protected JSONObject buildParams(JSONObject params) throws JSONException {
        params.put("appkey", appKey);
        return params;
    }

}
