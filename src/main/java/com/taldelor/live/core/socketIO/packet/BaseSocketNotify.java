package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * A packet the server pushes unasked, as {"id": packet id, "data": {...}}.
 */
public class BaseSocketNotify {

    private int id;
    private JSONObject data;

    /**
     * The data object is stored as passed and may be null.
     */
    public BaseSocketNotify(int id, JSONObject data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public JSONObject getData() {
        return data;
    }
}
