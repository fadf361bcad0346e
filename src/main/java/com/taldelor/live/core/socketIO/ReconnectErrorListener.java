/*
 * On reconnect_error the client is set to Closed, which stops the heartbeat, and the first event
 * argument's text is posted as the reason to onReconnectError.
 */
package com.taldelor.live.core.socketIO;

import io.socket.emitter.Emitter;

final class ReconnectErrorListener implements Emitter.Listener {
    private SocketIOClient client;

    ReconnectErrorListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void call(Object... args) {
        String errorReason = args[0].toString();
        client.setState(SocketIOClient.State.Closed);
        if (client.listener != null) {
            client.handler.post(new ReconnectErrorNotifier(client, client.listener, errorReason));
        }
    }
}
