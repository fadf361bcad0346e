/*
 * Sends a HeartbeatReq with no callback, so no index or ack is used, and reposts itself every 30
 * seconds until setState leaves Connected and removes it.
 */
package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.packet.HeartbeatReq;

final class HeartbeatTask implements Runnable {
    private SocketIOClient client;

    HeartbeatTask(SocketIOClient socketClient) {
        client = socketClient;
    }

    @Override
    public final void run() {
        HeartbeatReq req = new HeartbeatReq();
        client.emitPacket(req, null);
        client.handler.postDelayed(this, 30 * 1000);
    }
}
