/*
 * On connect it marks the client Connected, which schedules the first heartbeat 30 seconds later,
 * then posts onConnected to the main thread if a Listener is set.
 */
package com.taldelor.live.core.socketIO;

import io.socket.emitter.Emitter;

/**********************************
 * 事件监听
 *********************************/
final class ConnectListener implements Emitter.Listener {
    private SocketIOClient client;

    ConnectListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void call(Object... args) {
        client.setState(SocketIOClient.State.Connected);
        if (client.listener != null) {
            client.handler.post(new ConnectedNotifier(client, client.listener));
        }
    }
}
