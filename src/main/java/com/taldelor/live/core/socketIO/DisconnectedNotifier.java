/*
 * Carries the disconnect reason text to the Listener's onDisconnected on the main thread; the
 * reason is either the event's first argument or the fallback string.
 */
package com.taldelor.live.core.socketIO;

final class DisconnectedNotifier implements Runnable {
    private SocketIOClient client;
    private SocketIOClient.Listener listener;
    private String reason;

    DisconnectedNotifier(SocketIOClient socketClient, SocketIOClient.Listener socketListener, String disconnectedReason) {
        client = socketClient;
        listener = socketListener;
        reason = disconnectedReason;
    }

    @Override
    public final void run() {
        listener.onDisconnected(client, reason);
    }
}
