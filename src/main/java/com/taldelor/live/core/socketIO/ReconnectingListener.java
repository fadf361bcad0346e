package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.b.b.a;

/**
 * Marks Reconnecting, which stops the heartbeat, and tells the listener.
 */
final class ReconnectingListener implements a.a_2 {

    private SocketIOClient client;

    ReconnectingListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void a(Object... args) {
        client.setState(SocketIOClient.State.Reconnecting);
        if (client.listener != null) {
            client.handler.post(new ReconnectingNotifier(client, client.listener));
        }
    }
}
