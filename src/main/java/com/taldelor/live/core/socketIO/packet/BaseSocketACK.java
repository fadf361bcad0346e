package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * The "data" object of a server ack; a missing object reads as code -1.
 */
public class BaseSocketACK {

    private int code;

    public BaseSocketACK(JSONObject data) {
        // A missing code also reads as -1; {"code": 0} gives 0.
        code = data == null ? -1 : data.optInt("code", -1);
    }

    public int getCode() {
        return code;
    }
}
