/*
 * Treats connect_timeout like a connect error: the state goes to Closed, cancelling any heartbeat,
 * and the Listener gets onConnectFailed on the main thread.
 */
package com.taldelor.live.core.socketIO;

import io.socket.emitter.Emitter;

final class ConnectTimeoutListener implements Emitter.Listener {
    private SocketIOClient client;

    ConnectTimeoutListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void call(Object... args) {
        client.setState(SocketIOClient.State.Closed);
        if (client.listener != null) {
            client.handler.post(new ConnectFailedNotifier(client, client.listener));
        }
    }
}
