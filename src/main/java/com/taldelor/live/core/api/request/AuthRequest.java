package com.taldelor.live.core.api.request;

import com.taldelor.live.core.response.AuthTokenResponse;

/**
 * 房间鉴权请求的基类：默认房间与第三方房间的Token请求
 */
public abstract class AuthRequest extends BaseRequest<AuthTokenResponse> {
}
