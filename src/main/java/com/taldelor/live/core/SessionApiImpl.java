/*
 * Implements each session call the same way: build a request from the arguments, attach the
 * session and callback, create the matching empty response, and hand both to the shared
 * RequestExecutor. The auth call differs: it picks the request class by room id type and passes
 * the room credentials instead of the session. One lazily created instance is shared by every
 * GLRoomSession.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.client.RequestExecutor;
import com.taldelor.live.core.api.request.AuthRequest;
import com.taldelor.live.core.api.request.ClientUrlRequest;
import com.taldelor.live.core.api.request.DefaultAuthRequest;
import com.taldelor.live.core.api.request.LiveContextRequest;
import com.taldelor.live.core.api.request.LiveStatusRequest;
import com.taldelor.live.core.api.request.PlayRecordRequest;
import com.taldelor.live.core.api.request.PubStreamStateRequest;
import com.taldelor.live.core.api.request.RecordingTimeRequest;
import com.taldelor.live.core.api.request.ThirdPartyAuthRequest;
import com.taldelor.live.core.api.request.VideoUrlRequest;
import com.taldelor.live.core.response.AuthTokenResponse;
import com.taldelor.live.core.response.ClientUrlResponse;
import com.taldelor.live.core.response.LiveContextResponse;
import com.taldelor.live.core.response.StatusOnlyResponse;
import com.taldelor.live.core.response.StatusResponse;
import com.taldelor.live.core.response.VideoUrlResponse;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.RoomIdType;

final class SessionApiImpl implements SessionApi {

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static SessionApi instance;
    /**
     * Obtained through RequestExecutor.getInstance(), whereas GLConfig constructs its own executor
     * with new.
     */
    private RequestExecutor requestExecutor = RequestExecutor.getInstance();

    /**
     * Private so that instances come only from getInstance.
     */
    private SessionApiImpl() {
    }

    public static SessionApi getInstance() {
        if (instance == null) {
            instance = new SessionApiImpl();
        }
        return instance;
    }

    @Override
    public final void setPubStreamState(GLRoomSession session, int streamState, final ApiCallback<StatusResponse>
            callback) {
        PubStreamStateRequest request = new PubStreamStateRequest(streamState);
        request.setSession(session);
        request.setCallback(callback);

        // Must match the cast in PubStreamStateCallback, which treats the response as a
        // StatusResponse; any other type would fail there with a ClassCastException.
        StatusResponse statusResponse = new StatusResponse();
        requestExecutor.execute(request, statusResponse);
    }

    @Override
    public final void setRecordingTime(GLRoomSession session, long startDate, long endDate, final ApiCallback<StatusResponse> callback) {
        RecordingTimeRequest request = new RecordingTimeRequest(startDate, endDate);
        request.setSession(session);
        request.setCallback(callback);

        // RecordingTimeCallback casts this back to StatusResponse.
        StatusResponse statusResponse = new StatusResponse();
        requestExecutor.execute(request, statusResponse);
    }

    @Override
    public final void getLiveContext(GLRoomSession session, final ApiCallback<LiveContextResponse> callback) {
        LiveContextRequest request = new LiveContextRequest();
        request.setSession(session);
        request.setCallback(callback);

        // LiveContextCallback casts this to LiveContextResponse.
        LiveContextResponse response = new LiveContextResponse();
        requestExecutor.execute(request, response);
    }

    @Override
    public final void setLiveStatus(GLRoomSession session, LiveStatus status, LiveStopType stopType, final ApiCallback<StatusOnlyResponse> callback) {
        LiveStatusRequest request = new LiveStatusRequest(30, status, stopType);
        request.setSession(session);
        request.setCallback(callback);

        // StatusOnlyResponse rather than StatusResponse, because LiveStatusCallback casts to
        // StatusOnlyResponse.
        StatusOnlyResponse statusOnlyResponse = new StatusOnlyResponse();
        requestExecutor.execute(request, statusOnlyResponse);
    }

    @Override
    public final void getVideoUrl(GLRoomSession session, boolean isOrigin, ApiCallback<VideoUrlResponse> callback) {
        VideoUrlRequest request = new VideoUrlRequest();
        request.setSession(session);
        // Maps the flag to a quality number: true gives 2 and false gives 1.
        request.setQuality(isOrigin ? 2 : 1);
        request.setCallback(callback);

        VideoUrlResponse videoUrlResponse = new VideoUrlResponse();
        requestExecutor.execute(request, videoUrlResponse);
    }

    @Override
    public final void addPlayRecord(GLRoomSession session, long publishTime, long seconds, final ApiCallback<StatusResponse> callback) {
        PlayRecordRequest request = new PlayRecordRequest(publishTime, seconds);
        request.setSession(session);
        request.setCallback(callback);

        // PlayRecordCallback casts this to StatusResponse.
        StatusResponse statusResponse = new StatusResponse();
        requestExecutor.execute(request, statusResponse);
    }

    @Override
    public final void getClientUrl(GLRoomSession session, ApiCallback<ClientUrlResponse> callback) {
        ClientUrlRequest request = new ClientUrlRequest();
        request.setSession(session);
        request.setCallback(callback);

        // ClientUrlCallback casts this to ClientUrlResponse.
        ClientUrlResponse clientUrlResponse = new ClientUrlResponse();
        requestExecutor.execute(request, clientUrlResponse);
    }

    @Override
    public final void auth(GLRoomSession session, ApiCallback<AuthTokenResponse> callback) {
        AuthRequest request;
        // THIRD room ids use ThirdPartyAuthRequest, and every other type, including the TALDELOR
        // default, uses DefaultAuthRequest. Both receive the same literal "room" and the session's
        // room id, password and nickname.
        if (session.getRoomIdType() == RoomIdType.THIRD) {
            request = new ThirdPartyAuthRequest("room", session.getRoomId(), session.getPwd(),
                    session.getNickName());
        } else {
            request = new DefaultAuthRequest("room", session.getRoomId(), session.getPwd(),
                    session.getNickName());
        }

        // No setSession call here: the request carries only the credentials copied above, and a
        // null session would already have failed at getRoomIdType.
        request.setCallback(callback);
        // AuthCallback casts this to AuthTokenResponse.
        AuthTokenResponse authTokenResponse = new AuthTokenResponse();
        requestExecutor.execute(request, authTokenResponse);
    }


}
