package com.taldelor.live.core.utils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.api.request.StatisticRequest;
import com.taldelor.live.core.response.StatusResponse;
import com.taldelor.live.core.model.AuthToken;

final class AppTokenCallback implements GLConfig.Callback {

    private StatisticManager statisticManager;
    private StatisticRequest request;
    private StatusResponse response;

    AppTokenCallback(StatisticManager m, StatisticRequest r, StatusResponse rs) {
        statisticManager = m;
        request = r;
        response = rs;
    }

    @Override
    public final void onCallback(Object o, int status) {
        AuthToken token = (AuthToken) o;
        if (token != null) {
            request.setAccessToken(token.getAccessToken());
            statisticManager.sender.execute(request, response);
        }
    }
}
