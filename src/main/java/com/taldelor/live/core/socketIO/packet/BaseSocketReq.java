package com.taldelor.live.core.socketIO.packet;

import android.util.Base64;

import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request sent as the "msg" event: Base64 of {"id": packet id, "index": n, "data": {...}}. The
 * server's ack carries the same index and its own "data" object, which decodeACK reads.
 *
 * @param <T> the ack this request is answered with
 */
public abstract class BaseSocketReq<T extends BaseSocketACK> {

    /**
     * Sent as "index"; the server's ack carries the same value back. Stays 0 unless setIndex is
     * called before encodePacket.
     */
    private int index;

    public final void setIndex(int index) {
        this.index = index;
    }

    protected abstract int getPacketId();

    /**
     * 子类填充请求数据
     */
    protected void buildData(JSONObject data) throws JSONException {
    }

    public final String encodePacket() {
        JSONObject packet = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            buildData(data);
            packet.put("id", getPacketId());
            packet.put("index", index);
            packet.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(StringUtil.getBytes(packet.toString()), Base64.NO_WRAP);
    }

    public abstract T decodeACK(JSONObject data);
}
