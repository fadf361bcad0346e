/*
 * Creates Socket.IO sockets from one shared set of options, returning null instead of throwing
 * when IO.socket fails, as it does for a malformed URL.
 */
package com.taldelor.live.core.socketIO;

import io.socket.client.IO;
import io.socket.client.Socket;

public class SocketFactory {
    private static IO.Options options;

    static {
        options = new IO.Options();
        // forceNew gives each socket its own connection; reconnection is on, and websocket is
        // listed before polling.
        options.forceNew = true;
        options.reconnection = true;
        options.transports = new String[] { "websocket", "polling" };
    }

    public static Socket createSocket(String url) {
        Socket socket = null;
        if (options != null) {
            try {
                socket = IO.socket(url, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return socket;
    }
}
