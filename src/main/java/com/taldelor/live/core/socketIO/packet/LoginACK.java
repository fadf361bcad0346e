package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * 登录应答：200 成功，1011 房间已有发布端登录，401 token 无效
 */
public final class LoginACK extends BaseSocketACK {

    /**
     * A typed wrapper; GLRoomPublisher compares its getCode() with 200.
     */
    public LoginACK(JSONObject data) {
        super(data);
    }
}
