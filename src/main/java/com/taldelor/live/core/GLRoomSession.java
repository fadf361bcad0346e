/*
 * Represents one live room, identified by room id, password, nickname and id type, and caches what
 * the server returns for it: the auth token, client URL and live context. Each request method
 * passes the session to the shared SessionApiImpl along with a package-private callback class.
 * That class stores the result on these fields before calling the caller's Callback. The valid
 * flag turns true only after a successful auth, and GLConfig.getServerUrl checks it before using
 * the session's token.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ClientUrl;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.model.VideoQualityUrl;

import java.util.concurrent.atomic.AtomicBoolean;

public class GLRoomSession {

    /**
     * 房间ID
     */
    private String roomId;

    /**
     * 房间密码
     */
    private String pwd;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 房间ID类型，有默认值
     */
    private RoomIdType roomIdType = RoomIdType.TALDELOR;

    /**
     * Set by AuthCallback on a 200 response and cleared by destroy.
     */
    AuthToken authToken;

    ClientUrl clientUrl;

    LiveContext liveContext;
    /**
     * Set by AuthCallback after a successful auth and cleared by destroy; release replaces it with
     * null, which isValid allows for.
     */
    AtomicBoolean valid = new AtomicBoolean(false);

    /**
     * The singleton from SessionApiImpl, shared by all sessions.
     */
    private SessionApi sessionApi;

    public GLRoomSession() {
        this(null, null, null, RoomIdType.TALDELOR);
    }

    /**
     * A null roomIdType replaces the TALDELOR default, and buildSessionKey in GLCore then fails on
     * that session.
     */
    public GLRoomSession(String roomId, String pwd, String nickName, RoomIdType roomIdType) {
        this.roomId = roomId;
        this.pwd = pwd;
        this.nickName = nickName;
        this.roomIdType = roomIdType;
        sessionApi = SessionApiImpl.getInstance();
    }

    public void addPlayRecord(long publishTime, long seconds, Callback<Void> callback) {
        sessionApi.addPlayRecord(this, publishTime, seconds, new PlayRecordCallback(this, callback));
    }

    /**
     * 鉴权
     *
     * @param callback 回调
     */
    public void auth(Callback<AuthToken> callback) {
        // On success the token is stored, the server clock is synced and the session is marked
        // valid before the callback runs.
        sessionApi.auth(this, new AuthCallback(this, callback));
    }

    /**
     * 销毁，清除相关缓存
     */
    public void destroy() {
        // clientUrl and liveContext are kept here; only release clears them.
        authToken = null;
        valid.set(false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GLRoomSession that = (GLRoomSession) o;
        // Compares the same four fields that hashCode mixes, which keeps the two consistent;
        // roomIdType is an enum, so == suffices.
        return (roomId != null ? roomId.equals(that.roomId) : that.roomId == null) && (pwd != null ? pwd.equals(that
                .pwd)
                : that.pwd == null) && (nickName != null ? nickName.equals(that.nickName) : that.nickName == null) &&
                roomIdType == that.roomIdType;

    }

    /**
     * 获取权限验证
     */
    public AuthToken getAuthToken() {
        // Null until auth succeeds, and again after destroy.
        return authToken;
    }


    /**
     * Returns the cached value, which the request variant fills on a 200 response.
     */
    public ClientUrl getClientUrl() {
        return clientUrl;
    }

    public void getClientUrl(Callback<ClientUrl> callback) {
        sessionApi.getClientUrl(this, new ClientUrlCallback(this, callback));
    }

    /**
     * 获取链接的当前直播状态等信息
     */
    public LiveContext getLiveContext() {
        // Null until getLiveContext(Callback) succeeds, and again after release.
        return liveContext;
    }

    public void getLiveContext(Callback<LiveContext> callback) {
        sessionApi.getLiveContext(this, new LiveContextCallback(this, callback));
    }

    public String getNickName() {
        return nickName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getRoomId() {
        return roomId;
    }

    public RoomIdType getRoomIdType() {
        return roomIdType;
    }

    public void getVideoUrl(boolean isOrigin, Callback<VideoQualityUrl> callback) {
        // The result goes only to the callback and is not cached on the session.
        sessionApi.getVideoUrl(this, isOrigin, new VideoUrlCallback(this, callback));
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 mix of the four identity fields, with null fields counting
        // as 0.
        int result = roomId != null ? roomId.hashCode() : 0;
        result = 31 * result + (pwd != null ? pwd.hashCode() : 0);
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (roomIdType != null ? roomIdType.hashCode() : 0);
        return result;
    }

    public boolean isValid() {
        // The null check covers a released session.
        return valid != null && valid.get();
    }

    /**
     * 释放所有资源（包含缓存）
     */
    public void release() {
        // After this, sessionApi and valid are null, so any further request throws; isValid
        // answers false.
        destroy();
        sessionApi = null;
        clientUrl = null;
        liveContext = null;
        valid = null;
    }

    /**
     * 提交直播状态
     *
     * @param status   直播状态
     * @param stopType 停播类型
     * @param callback 回调
     */
    public void setLiveStatus(LiveStatus status, LiveStopType stopType, Callback<Void> callback) {
        sessionApi.setLiveStatus(this, status, stopType, new LiveStatusCallback(this, callback));
    }

    /**
     * The setters change equals and hashCode, so a session modified while used as a key in a
     * hash-based map or set can no longer be found there.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 提交推流状态
     *
     * @param streamState 流状态
     * @param callback    回调
     */
    public void setPubStreamState(int streamState, Callback<Void> callback) {
        sessionApi.setPubStreamState(this, streamState, new PubStreamStateCallback(this, callback));
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * 提交录制时间
     *
     * @param callback 回调
     */
    public void setRecordingTime(long startDate, long endDate, Callback<Void> callback) {
        sessionApi.setRecordingTime(this, startDate, endDate, new RecordingTimeCallback(this, callback));
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomIdType(RoomIdType roomIdType) {
        this.roomIdType = roomIdType;
    }

    public interface Callback<T> {

        /**
         * @param code 状态码，200 表示成功
         * @param data 数据
         */
        void onFinish(int code, T data);
    }

}
