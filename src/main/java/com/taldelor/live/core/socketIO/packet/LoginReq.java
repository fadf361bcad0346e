/*
 * Puts the room's access token and the force flag into the login packet's data. GLRoomPublisher
 * builds one from the session's token once a fresh socket connects.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布端登录聊天服务器：房间的 token，以及是否强制顶替已登录的发布端
 */
public final class LoginReq extends BaseSocketReq<LoginACK> {

    private final String token;
    private final boolean force;

    public LoginReq(String token, boolean force) {
        this.token = token;
        this.force = force;
    }

    @Override
    protected int getPacketId() {
        return PacketID.LOGIN;
    }

    @Override
    protected void buildData(JSONObject data) throws JSONException {
        data.put("token", token);
        data.put("force", force);
    }

    @Override
    public LoginACK decodeACK(JSONObject data) {
        return new LoginACK(data);
    }
}
