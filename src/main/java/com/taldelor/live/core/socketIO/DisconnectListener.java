/*
 * Handles the socket's disconnect event: the client goes to Closed, which stops the heartbeat and
 * allows connect() again, and the Listener gets onDisconnected on the main thread.
 */
package com.taldelor.live.core.socketIO;

import io.socket.emitter.Emitter;

final class DisconnectListener implements Emitter.Listener {
    private SocketIOClient client;

    DisconnectListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void call(Object... args) {
        // The reason is the first event argument's text, or "unknown error" when none is given;
        // both branches then make the same state change and post.
        String disconnectedReason;
        if (args.length > 0) {
            disconnectedReason = args[0].toString();
            client.setState(SocketIOClient.State.Closed);
            if (client.listener != null) {
                client.handler.post(new DisconnectedNotifier(client, client.listener, disconnectedReason));
            }
        } else {
            disconnectedReason = "unknown error";
            client.setState(SocketIOClient.State.Closed);
            if (client.listener != null) {
                client.handler.post(new DisconnectedNotifier(client, client.listener, disconnectedReason));
            }
        }
    }
}
