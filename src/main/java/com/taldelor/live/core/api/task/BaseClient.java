/*
 * Base result type carrying only an integer result code, which stays 0 until set; BaseRequest
 * writes negative codes for its own failures.
 */
package com.taldelor.live.core.api.task;

/**
 * 请求返回结果基类
 *
 */
public abstract class BaseClient {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int code) {
        resultCode = code;
    }
}
