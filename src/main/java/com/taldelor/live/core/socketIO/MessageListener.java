/*
 * Handles incoming msg events. Each payload is Base64 text that decodes to a JSON notification,
 * which PacketFactory turns into a packet object. A force-logout notification disconnects the
 * client and raises onForceLogout, and any other goes to onReceiveNotify. Messages that are empty,
 * not Base64 or not JSON are logged or printed and then dropped, and none of these changes the
 * client state.
 */
package com.taldelor.live.core.socketIO;

import android.text.TextUtils;
import android.util.Base64;

import io.socket.emitter.Emitter;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.ForceLogoutNotify;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageListener implements Emitter.Listener {
    private SocketIOClient client;

    MessageListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void call(Object... args) {
        if (args.length > 0) {
            String base64String = args[0].toString();
            if (TextUtils.isEmpty(base64String)) {
                TaldelorLog.d("SocketIO", "ignore empty msg");
                return;
            }

            // Base64.decode throws IllegalArgumentException on bad input; that counts as empty.
            String jsonString;
            try {
                jsonString = StringUtil.getString(Base64.decode(base64String, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                jsonString = null;
            }
            // TextUtils.isEmpty is also true for null, so a failed decode and a payload that
            // decodes to nothing are dropped the same way.
            if (TextUtils.isEmpty(jsonString)) {
                TaldelorLog.d("SocketIO", "ignore not-base64 msg: " + base64String);
                return;
            }

            TaldelorLog.d("SocketIO", "handle msg: " + jsonString);

            JSONObject obj;
            try {
                obj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            BaseSocketNotify notify = PacketFactory.decodeNotifyPacket(obj);
            if (notify instanceof ForceLogoutNotify) {
                // Disconnecting first removes every socket handler, so no further messages arrive,
                // and the client is already Closed when onForceLogout runs.
                client.disconnect();
                if (client.listener != null) {
                    client.handler.post(new ForceLogoutNotifier(client, client.listener));
                }
            } else {
                if (client.listener != null) {
                    client.handler.post(new ReceiveNotifyNotifier(client, client.listener, notify));
                }
            }
        }

    }
}
