/*
 * Base for every API request. execute runs on a pool thread and resolves the address, posts the
 * subclass's JSON parameters, parses the body into the result object, then posts that result to
 * the main-thread callback. When no URL was preset, the address comes from GLConfig, and the pool
 * thread blocks on a private lock until the route lookup answers. Send and parse failures do not
 * escape execute; they become result codes (-103 no address, -102 send or parse failure, -101
 * cancelled), and the callback is posted in each of these cases. Subclasses supply getMethodName
 * and buildParams, and may preset a URL and result object.
 */
package com.taldelor.live.core.api.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.response.BaseResponse;
import com.taldelor.live.core.api.task.ApiTask;
import com.taldelor.live.core.api.task.BaseClient;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.StringUtil;
import com.taldelor.live.core.utils.UserAgentUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务层所有请求的基类
 *
 * @param <T> 实际对应的BaseResponse类型
 */
public abstract class BaseRequest<T extends BaseClient> extends ApiTask<T> {
    private static final String TAG = BaseRequest.class.getName();
    /** 授权Token */
    private String authToken;
    /** 发送请求HTTP链接 */
    private HttpURLConnection connection;
    /** 回调至UI线程的Handler */
    private Handler handler;

    /**
     * The handler is bound to the main looper, so callbacks run on the UI thread whichever thread
     * built or executed the request.
     */
    public BaseRequest() {
        super(null);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 根据URL发送请求并解析响应
     */
    private BaseResponse fetchResponse() {
        // 未指定URL时，从路由配置获取接口地址
        if (TextUtils.isEmpty(getUrl())) {
            // If an address is already held, the lookup and wait below are skipped.
            String url = GLConfig.getApiUrl();
            // A new lock for each call, so only this request's thread is woken by its own lookup
            // callback.
            Object wait = new Object();

            if (TextUtils.isEmpty(url)) {
                synchronized (wait) {
                    // The lock is held from the lookup's start, so its answer cannot notify
                    // before this thread waits.
                    GLConfig.getRouteConfig(new ConfigWaitCallback(this, wait));
                    try {
                        wait.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // The interrupt is kept; without an address the request ends with -103
                        // below.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // Read again after waking because the wake-up callback passes no address on.
            url = GLConfig.getApiUrl();
            if (TextUtils.isEmpty(url)) {
                getResult().setResultCode(-103);
                dispatchCallback();// 获取接口地址失败，直接回调
                return (BaseResponse) getResult();
            }
            // Example: a base B and method GetLiveContext give B/GetLiveContext; the URL stays on
            // the task, so a resubmitted request skips the lookup.
            setUrl(url + "/" + getMethodName());
        }

        try {
            String resp = sendRequest();
            // The cast requires a BaseResponse; the object here is the one passed to
            // RequestExecutor.execute, which replaces any set in a subclass constructor.
            BaseResponse result = (BaseResponse) getResult();
            result.parseResponse(resp);
        } catch (Exception e) {
            e.printStackTrace();
            getResult().setResultCode(-102);
        }

        dispatchCallback();
        return (BaseResponse) getResult();
    }

    /**
     * 用HTTP回调的结果集分发回调
     */
    private void dispatchCallback() {
        // Checked only after the HTTP exchange has ended, so a successful result is still
        // overwritten with -101 if the Future was cancelled meanwhile.
        if (isCancelled()) {
            getResult().setResultCode(-101);
        }
        // Posted even when cancelled, so the callback receives the -101 result instead of being
        // skipped.
        handler.post(new CallbackRunnable(this));
    }

    private String sendRequest() {
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(getUrl());
            /** 使用HttpURLConnection 发起请求 */
            synchronized (this) {
                // Opening and timeout setup hold the request's monitor, the same one isCancelled
                // uses; 30000 ms gives 30 seconds for connecting and for each read.
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
            }

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Accept", "application/json");
            connection.addRequestProperty("Content-Type", "application/json");
            connection.addRequestProperty("User-Agent", UserAgentUtil.USER_AGENT);
            // 鉴权信息
            if (authToken != null) {
                // Sent only when setSession or setAccessToken supplied a token.
                connection.addRequestProperty("Authorization", StringUtil
                                .escapeNull(authToken));
            }

            // Parameters are built after connecting, so a JSONException from buildParams lands in
            // the catch below and the method returns null.
            connection.connect();
            os = connection.getOutputStream();
            // 构造业务参数
            JSONObject params = buildParams(new JSONObject());
            // The log shows only the parameter names, not their values.
            TaldelorLog.d(TAG, getUrl());
            TaldelorLog.d(TAG, "params: " + params.names());
            // Encoded by StringUtil.getBytes and written in one call.
            byte[] data = StringUtil.getBytes(params.toString());
            os.write(data, 0, data.length);
            // 获取HTTP响应
            int backcode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, ends in the catch block, so
            // the method returns null.
            if (backcode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
            } else {
                TaldelorLog.d(TAG, "http failed: " + backcode);
                throw new NullPointerException();
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder json = new StringBuilder();
            String line = "";

            // readLine drops line breaks, so a multi-line body is joined without separators.
            while ((line = in.readLine()) != null) {
                json.append(line);
            }

            String resp = json.toString();
            TaldelorLog.d(TAG, "resp length: " + resp.length());
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed on every path, including success, before the connection is
            // dropped.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The field keeps the last connection, which is disconnected here whether the exchange
            // succeeded or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached only after an exception; fetchResponse then passes this null to parseResponse.
        return null;
    }

    /**
     * 子类重载，创建请求所需的参数
     *
     * @param jo 待填充的参数数据
     * @return 请求需要的参数
     */
    protected abstract JSONObject buildParams(JSONObject jo) throws JSONException;

    protected abstract String getMethodName();

    /**
     * Does nothing when the session or its token is null, so any earlier token stays in place.
     */
    public final void setSession(GLRoomSession session) {
        if (session != null && session.getAuthToken() != null) {
            this.authToken = session.getAuthToken().getAccessToken();
        }
    }

    /**
     * 执行网络请求的方法
     *
     * @return 把返回结果填充到非空的BaseClient中
     */
    @Override
    public final BaseClient execute() {
        return fetchResponse();
    }

    /**
     * 返回构造时创建的结果对象
     */
    public final T createResponse() {
        // Returns the current result, which after RequestExecutor.execute is the object passed
        // there.
        return getResult();
    }

    /**
     * Sets the token directly; a null value drops the Authorization header, and a later setSession
     * with a token replaces it.
     */
    public final void setAccessToken(String authToken) {
        this.authToken = authToken;
    }
}
