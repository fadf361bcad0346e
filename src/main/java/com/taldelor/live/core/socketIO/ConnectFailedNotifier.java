/*
 * Runnable posted to the client's main-thread handler so onConnectFailed runs there, for both
 * connect errors and connect timeouts.
 */
package com.taldelor.live.core.socketIO;

final class ConnectFailedNotifier implements Runnable {
    private SocketIOClient client;
    private SocketIOClient.Listener listener;

    ConnectFailedNotifier(SocketIOClient socketClient, SocketIOClient.Listener socketListener) {
        client = socketClient;
        listener = socketListener;
    }

    @Override
    public final void run() {
        listener.onConnectFailed(client);
    }
}
