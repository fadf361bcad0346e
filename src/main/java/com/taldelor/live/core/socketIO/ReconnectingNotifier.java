/*
 * Runnable posted by ReconnectingListener so that onReconnecting runs on the main thread rather
 * than on the thread that raised the event.
 */
package com.taldelor.live.core.socketIO;

final class ReconnectingNotifier implements Runnable {
    private SocketIOClient client;
    private SocketIOClient.Listener listener;

    ReconnectingNotifier(SocketIOClient socketClient, SocketIOClient.Listener socketListener) {
        client = socketClient;
        listener = socketListener;
    }

    @Override
    public final void run() {
        listener.onReconnecting(client);
    }
}
