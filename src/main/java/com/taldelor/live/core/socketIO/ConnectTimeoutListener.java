package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.b.b.a;

/**
 * A timeout is reported through the same onConnectFailed path as a connect error.
 */
final class ConnectTimeoutListener implements a.a_2 {
    private SocketIOClient client;

    ConnectTimeoutListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void a(Object... args) {
        client.setState(SocketIOClient.State.Closed);
        if (client.listener != null) {
            client.handler.post(new ConnectFailedNotifier(client, client.listener));
        }
    }
}
