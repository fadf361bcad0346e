/*
 * Sends a pending statistics request once an app token arrives. StatisticManager creates it when
 * no room session is set. On callback it stamps the token onto the request and passes the request
 * and response to the manager's executor.
 */
package com.taldelor.live.core.utils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.api.request.StatisticRequest;
import com.taldelor.live.core.response.StatusResponse;
import com.taldelor.live.core.model.AuthToken;

final class AppTokenCallback implements GLConfig.Callback {

    private StatisticManager statisticManager;
    private StatisticRequest request;
    private StatusResponse response;

    AppTokenCallback(StatisticManager statisticManager, StatisticRequest request, StatusResponse response) {
        this.statisticManager = statisticManager;
        this.request = request;
        this.response = response;
    }

    @Override
    public final void onCallback(Object result, int errorCode) {
        AuthToken token = (AuthToken) result;
        // A null result means no token arrived, so the request is dropped and the error code is
        // not read.
        if (token != null) {
            request.setAccessToken(token.getAccessToken());
            statisticManager.sender.execute(request, response);
        }
    }
}
