/*
 * Delivers onReconnectError with the reason text on the main thread; the listener and the reason
 * are fixed when ReconnectErrorListener posts it.
 */
package com.taldelor.live.core.socketIO;

final class ReconnectErrorNotifier implements Runnable {
    private SocketIOClient client;
    private SocketIOClient.Listener listener;
    private String reason;

    ReconnectErrorNotifier(SocketIOClient socketClient, SocketIOClient.Listener socketListener, String errorReason) {
        client = socketClient;
        listener = socketListener;
        reason = errorReason;
    }

    @Override
    public final void run() {
        listener.onReconnectError(client, reason);
    }
}
