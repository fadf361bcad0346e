/*
 * Runnable that hands a decoded notification to onReceiveNotify on the main thread;
 * MessageListener posts it for each parsed notification that is not a force logout.
 */
package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;

final class ReceiveNotifyNotifier implements Runnable {
    private SocketIOClient client;
    private SocketIOClient.Listener listener;
    private BaseSocketNotify notify;

    ReceiveNotifyNotifier(SocketIOClient socketClient, SocketIOClient.Listener socketListener, BaseSocketNotify packetNotify) {
        client = socketClient;
        listener = socketListener;
        notify = packetNotify;
    }

    @Override
    public final void run() {
        listener.onReceiveNotify(client, notify);
    }
}
