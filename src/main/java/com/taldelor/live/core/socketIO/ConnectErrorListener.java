/*
 * Handles connect_error and the direct call connect() makes when no socket could be created: the
 * client goes to Closed, which cancels the heartbeat and lets connect() run again, then
 * onConnectFailed is posted.
 */
package com.taldelor.live.core.socketIO;

import io.socket.emitter.Emitter;

final class ConnectErrorListener implements Emitter.Listener {
    private SocketIOClient client;

    ConnectErrorListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void call(Object... args) {
        String errorReason = "connect error";
        if (args.length > 0) {
            errorReason = args[0].toString();
        }

        client.setState(SocketIOClient.State.Closed);
        if (client.listener != null) {
            client.handler.post(new ConnectFailedNotifier(client, client.listener));
        }
    }
}
