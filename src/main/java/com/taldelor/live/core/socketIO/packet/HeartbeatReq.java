/*
 * A keep-alive packet whose data object stays empty, since buildData is not overridden.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * 心跳包，不需要应答
 */
public final class HeartbeatReq extends BaseSocketReq<BaseSocketACK> {

    @Override
    protected int getPacketId() {
        return PacketID.HEARTBEAT;
    }

    @Override
    public BaseSocketACK decodeACK(JSONObject data) {
        return new BaseSocketACK(data);
    }
}
