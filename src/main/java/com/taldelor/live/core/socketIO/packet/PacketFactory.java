package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

public final class PacketFactory {

    /**
     * Builds the notify class that the packet's id names; unknown ids give a plain notify.
     */
    public static BaseSocketNotify decodeNotifyPacket(JSONObject obj) {
        // A missing id reads as 0 and missing data as null; either way a notify is returned, not
        // an exception.
        int id = obj.optInt("id");
        JSONObject data = obj.optJSONObject("data");
        if (id == PacketID.FORCE_LOGOUT) {
            return new ForceLogoutNotify(data);
        }
        return new BaseSocketNotify(id, data);
    }
}
