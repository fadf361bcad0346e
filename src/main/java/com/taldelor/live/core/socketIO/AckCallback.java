/*
 * Second stage of an acknowledged request: EmitCallback posts the raw ack string to the main
 * thread, where this callback decodes it from Base64, parses the JSON, lets the original request
 * turn its data object into a typed ack and posts that on to the caller's callback. Failures at
 * either stage reach the caller through postFailure.
 */
package com.taldelor.live.core.socketIO;

import android.text.TextUtils;
import android.util.Base64;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketReq;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONObject;

final class AckCallback implements SocketIOClient.SocketClientCallback {
    private SocketIOClient client;
    private SocketIOClient.SocketClientCallback callback;
    private BaseSocketReq request;

    AckCallback(SocketIOClient socketClient, SocketIOClient.SocketClientCallback socketClientCallback, BaseSocketReq socketReq) {
        client = socketClient;
        callback = socketClientCallback;
        request = socketReq;
    }

    @Override
    public final void onFailure(SocketIOClient socketClient, int code, String errorMessage) {
        client.postFailure(callback, code, errorMessage);
    }

    @Override
    public final void onSuccess(SocketIOClient socketClient, Object response) {
        String jsonString = (String) response;
        if (TextUtils.isEmpty(jsonString)) {
            // An empty ack fails with code -1, which is not one of SocketIOClient's constants.
            client.postFailure(callback, -1, "empty response");
        } else {
            try {
                jsonString = StringUtil.getString(Base64.decode(jsonString, Base64.DEFAULT));
                TaldelorLog.d("SocketIO", "event ack: " + jsonString);

                JSONObject o = new JSONObject(jsonString);
                // optJSONObject yields null when data is missing or not an object, and that null
                // is handed to decodeACK.
                BaseSocketACK ack = request.decodeACK(o.optJSONObject("data"));
                if (callback != null) {
                    SocketIOClient.CallbackTask task = new SocketIOClient.CallbackTask(client, callback);
                    task.setResult(ack);
                    client.handler.post(task);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                client.postFailure(callback, SocketIOClient.EXCEPTION, "exception occurred. " + exception.getMessage());
            }
        }
    }
}
