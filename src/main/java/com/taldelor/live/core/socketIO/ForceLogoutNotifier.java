/*
 * Delivers onForceLogout on the main thread; MessageListener posts it only after it has
 * disconnected the client.
 */
package com.taldelor.live.core.socketIO;

final class ForceLogoutNotifier implements Runnable {
    private SocketIOClient client;
    private SocketIOClient.Listener listener;

    ForceLogoutNotifier(SocketIOClient socketClient, SocketIOClient.Listener socketListener) {
        client = socketClient;
        listener = socketListener;
    }

    @Override
    public final void run() {
        listener.onForceLogout(client);
    }
}
