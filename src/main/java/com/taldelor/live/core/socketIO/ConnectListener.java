package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.b.b.a;

/**********************************
 * 事件监听
 *********************************/
final class ConnectListener implements a.a_2 {
    private SocketIOClient client;

    ConnectListener(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void a(Object... args) {
        client.setState(SocketIOClient.State.Connected);
        if (client.listener != null) {
            client.handler.post(new ConnectedNotifier(client, client.listener));
        }
    }
}
