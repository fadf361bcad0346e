/*
 * Delivers onConnected on the main thread; the listener is captured when posted, so a later
 * setListener does not redirect it.
 */
package com.taldelor.live.core.socketIO;

final class ConnectedNotifier implements Runnable {
    private SocketIOClient client;
    private SocketIOClient.Listener listener;

    ConnectedNotifier(SocketIOClient socketClient, SocketIOClient.Listener socketListener) {
        client = socketClient;
        listener = socketListener;
    }

    @Override
    public final void run() {
        listener.onConnected(client);
    }
}
