/*
 * Socket.IO ack handler used by sendEvent when a callback is given: it takes the first ack
 * argument as the response string and posts it to the callback on the main thread.
 */
package com.taldelor.live.core.socketIO;

import io.socket.client.Ack;

final class EmitCallback implements Ack {
    private SocketIOClient client;
    private SocketIOClient.SocketClientCallback callback;

    EmitCallback(SocketIOClient socketClient, SocketIOClient.SocketClientCallback socketClientCallback) {
        client = socketClient;
        callback = socketClientCallback;
    }

    @Override
    public final void call(Object... args) {
        try {
            String response = (String) args[0];
            if (callback != null) {
                SocketIOClient.CallbackTask task = new SocketIOClient.CallbackTask(client, callback);
                task.setResult(response);
                client.handler.post(task);
            }

        } catch (Exception e) {
            e.printStackTrace();
            client.postFailure(callback, SocketIOClient.EXCEPTION, "exception occurred. " + e.getMessage());
        }
    }
}
