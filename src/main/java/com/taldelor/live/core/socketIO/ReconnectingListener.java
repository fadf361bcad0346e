/*
 * On each reconnecting event the state becomes Reconnecting, which cancels the heartbeat and makes
 * connect() a no-op, and then onReconnecting is posted.
 */
package com.taldelor.live.core.socketIO;

import io.socket.emitter.Emitter;

final class ReconnectingListener implements Emitter.Listener {

    private SocketIOClient client;

    ReconnectingListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void call(Object... args) {
        client.setState(SocketIOClient.State.Reconnecting);
        if (client.listener != null) {
            client.handler.post(new ReconnectingNotifier(client, client.listener));
        }
    }
}
