package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * Sent to a logged-in client when another one takes its place.
 */
public class ForceLogoutNotify extends BaseSocketNotify {

    /**
     * Built by PacketFactory for PacketID.FORCE_LOGOUT; data is null when the packet has none.
     */
    public ForceLogoutNotify(JSONObject data) {
        super(PacketID.FORCE_LOGOUT, data);
    }
}
