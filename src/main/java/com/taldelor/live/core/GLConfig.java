/*
 * Holds process-wide SDK state in static fields shared by the callback classes: the route API URL,
 * the cached app token, the server URL and a server clock offset. Lookups chain through callbacks:
 * getServerUrl may call getAppToken, which first runs getRouteConfig, and each step's callback
 * starts the next request. postCallback delivers every result to the main thread, even when the
 * value comes from the cache.
 */
package com.taldelor.live.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldelor.live.core.api.client.RequestExecutor;
import com.taldelor.live.core.api.request.RouteConfigRequest;
import com.taldelor.live.core.api.request.ServerUrlRequest;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ServerUrl;

public class GLConfig {

    /**
     * 开关：是否启用校验
     */
    public static final boolean ENABLE_VERIFY = true;

    /**
     * 开关：是否开启获取url模式
     */
    public static final boolean ENABLE_URL_MODE = false;

    /**
     * 应用级服务地址【根据appkey动态获取】
     */
    static String apiUrl;

    /**
     * 缓存的应用级服务Token
     */
    static AuthToken appToken;

    /**
     * 缓存的服务器地址
     */
    static ServerUrl serverUrl;

    /**
     * 任务执行器
     */
    static RequestExecutor requestExecutor = new RequestExecutor();

    /**
     * 主线程Handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 当前服务器时间
     */
    private static long serverTimeBase;

    /**
     * 提交当前基准时间时的本地基准时间
     */
    private static long localTimeBase;


    /**
     * A null callback is dropped; otherwise the result is posted to the main looper, so callers
     * are answered later even on a cache hit.
     */
    static void postCallback(Callback callback, Object result, int code) {
        if (callback != null) {
            mainHandler.post(new CallbackTask(callback, result, code));
        }
    }

    /**
     * Wraps the caller's callback so that the response is cached in serverUrl before it is
     * delivered.
     */
    static void executeServerRequest(ServerUrlRequest request, Callback<ServerUrl> finalCallback) {
        request.setCallback(new ServerUrlCallback(finalCallback));
        requestExecutor.execute(request, request.createResponse());
    }

    public static String appkey;

    public static String companyId;

    public static String accessSecret;


    public static String getApiUrl() {
        return apiUrl;
    }


    /**
     * While a fetch is running, appToken holds a placeholder with user status -1; a second call
     * then starts its own fetch too, so every caller is answered with a real token.
     */
    public static void getAppToken(Callback<AuthToken> callback) {
        if (appToken == null || appToken.getUserStatus() == -1 || appToken.isExpired()) {
            // The placeholder is set before the fetch starts; AppTokenCallback or
            // AppTokenResponseCallback replaces it when the chain ends.
            appToken = new AuthToken();
            appToken.setUserStatus(-1);
            getRouteConfig(new AppTokenCallback(callback));
        } else {
            postCallback(callback, appToken, 200);
        }
    }


    public static AuthToken getAuthToken() {
        return appToken;
    }

    /**
     * Adds the time elapsed since setCurrentTimeMills to the stored server time. Example: server
     * time 1,000,000 recorded at local time 400,000 gives 1,000,500 at local time 400,500. Before
     * any sync the base is 0 and the local clock is returned.
     */
    public static long getCurrentTImeMills() {
        if (serverTimeBase == 0) {
            return System.currentTimeMillis();
        } else {
            return System.currentTimeMillis() - localTimeBase + serverTimeBase;
        }
    }


    /**
     * 获取线路配置
     */
    public static void getRouteConfig(final Callback<String> apiCallback) {
        // The route URL is fetched once and then reused; a failed fetch leaves it empty, so the
        // next call retries.
        if (TextUtils.isEmpty(apiUrl)) {
            RouteConfigRequest request = new RouteConfigRequest(appkey);
            request.setCallback(new RouteConfigCallback(apiCallback));
            requestExecutor.execute(request, request.createResponse());
        } else {
            postCallback(apiCallback, apiUrl, 200);
        }
    }


    public static ServerUrl getServerUrl() {
        return serverUrl;
    }

    public static void getServerUrl(GLRoomSession roomSession, Callback<ServerUrl> callback) {
        if (serverUrl != null) {
            postCallback(callback, serverUrl, 200);
        } else {
            ServerUrlRequest request = new ServerUrlRequest();
            // Without a valid room session the app token supplies the access token, and
            // UserTokenCallback later sends this same request.
            if (roomSession == null || !roomSession.isValid()) {
                getAppToken(new UserTokenCallback(callback, request));
            } else {
                request.setAccessToken(roomSession.getAuthToken().getAccessToken());
                executeServerRequest(request, callback);
            }
        }
    }


    public static void setCurrentTimeMills(long currentTime) {
        serverTimeBase = currentTime;
        localTimeBase = System.currentTimeMillis();
    }


    public interface Callback<T> {
        void onCallback(T result, int errorCode);
    }

}
