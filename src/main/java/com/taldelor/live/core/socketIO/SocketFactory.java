package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.b.d.a.b;
import com.taldelor.live.core.socketIO.b.d.a.w;

/**
 * Shares one static option set for every socket this factory creates.
 */
public class SocketFactory {
    private static b.a options;

    static {
        options = new b.a();
        options.c = true;
        options.q = true;
        // Transports are listed in this order, websocket first and then polling.
        options.a = new String[] { "websocket", "polling" };
    }

    /**
     * Returns null if creation throws, so callers must handle a null socket.
     */
    public static w createSocket(String url) {
        w socket = null;
        if (options != null) {
            try {
                socket = b.a(url, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return socket;
    }
}
