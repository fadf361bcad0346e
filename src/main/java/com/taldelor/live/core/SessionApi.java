/*
 * Declares the room-level server calls. Each call takes the session that the request concerns and
 * reports the matching typed response through an ApiCallback; SessionApiImpl sends every request
 * through a RequestExecutor.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.response.AuthTokenResponse;
import com.taldelor.live.core.response.ClientUrlResponse;
import com.taldelor.live.core.response.LiveContextResponse;
import com.taldelor.live.core.response.StatusOnlyResponse;
import com.taldelor.live.core.response.StatusResponse;
import com.taldelor.live.core.response.VideoUrlResponse;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;

interface SessionApi {

    void setPubStreamState(GLRoomSession roomSession, int streamState, ApiCallback<StatusResponse> callback);

    void setRecordingTime(GLRoomSession roomSession, long startDate, long endDate, ApiCallback<StatusResponse>
            callback);

    void getLiveContext(GLRoomSession session, ApiCallback<LiveContextResponse> callback);

    /**
     * Uses a response type that carries only a status, unlike the StatusResponse of the other
     * status calls.
     */
    void setLiveStatus(GLRoomSession session, LiveStatus status, LiveStopType stopType, ApiCallback<StatusOnlyResponse>
            callback);


    void getVideoUrl(GLRoomSession session, boolean isOrigin, ApiCallback<VideoUrlResponse> callback);

    void addPlayRecord(GLRoomSession session, long publishTime, long seconds, ApiCallback<StatusResponse> callback);

    void getClientUrl(GLRoomSession session, ApiCallback<ClientUrlResponse> callback);

    /**
     * Builds its request from the session's room id, password and nickname; the token this call
     * returns is stored by AuthCallback.
     */
    void auth(GLRoomSession session, ApiCallback<AuthTokenResponse> callback);

}
