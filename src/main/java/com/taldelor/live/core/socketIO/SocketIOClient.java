/*
 * Wraps one Socket.IO connection to a fixed URL and turns its events into Listener calls and
 * request results on the main thread. connect() creates the socket once and registers the listener
 * classes, which update state and post notifier runnables to the handler, while setState starts or
 * stops the 30-second heartbeat. emitPacket numbers acknowledged requests and routes their replies
 * through EmitCallback and then AckCallback. disconnect() drops the socket, so the next connect()
 * builds a new one.
 */
package com.taldelor.live.core.socketIO;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.BaseSocketReq;

import io.socket.client.Socket;

public class SocketIOClient {
    
    private Socket socket;
    private String url;
    /**
     * Bound to the main looper, so every callback, Listener method and heartbeat runs on the main
     * thread; the package-private listener classes post through it.
     */
    Handler handler;

    /**
     * Starts as NotConnected and is changed only through setState, by the event listeners,
     * connect() and disconnect().
     */
    private State state;
    private Runnable heartbeatTask = new HeartbeatTask(this);

    /**
     * 操作调用
     */
    public static final int OK = 200;  //接口调用正常
    public static final int CONNECT_ERROR = 300; //连接错误
    public static final int CONNECT_TIMEOUT = 301;  //连接超时
    public static final int SOCKET_NOT_INIT = 302;  //socket未初始化
    public static final int EXCEPTION = 500; //异常

    /**
     * Counts acknowledged requests only: the first one sent gets 1, and fire-and-forget packets
     * such as heartbeats take no number.
     */
    private int packetIndex;

    public SocketIOClient(String socketUrl) {
        url = socketUrl;
        handler = new Handler(Looper.getMainLooper());
        setState(State.NotConnected);
    }

    public interface SocketClientCallback<T> {
        void onFailure(SocketIOClient client, int code, String errorMessage);

        void onSuccess(SocketIOClient client, T response);
    }

    /**
     * Carries either a result or a failure to one callback. succeeded defaults to false, so a task
     * with neither setter called reports a failure with code 0 and a null message; whichever
     * setter runs last wins.
     */
    final static class CallbackTask<T> implements Runnable {
        private SocketIOClient client;
        private SocketClientCallback<T> callback;

        public CallbackTask(SocketIOClient socketClient, SocketClientCallback<T> clientCallback) {
            client = socketClient;
            callback = clientCallback;
        }

        private int code;
        private String message;

        public final void setFailure(int statusCode, String errorMessage) {
            succeeded = false;
            code = statusCode;
            message = errorMessage;
        }

        private boolean succeeded;
        private T result;

        public final void setResult(T value) {
            succeeded = true;
            result = value;
        }

        @Override
        public final void run() {
            if (null != callback) {
                if (succeeded) {
                    callback.onSuccess(client, result);
                } else {
                    callback.onFailure(client, code, message);
                }
            }
        }
    }

    /**
     * Does nothing for a null callback, so a failed fire-and-forget send reports nothing.
     */
    final <T> void postFailure(SocketClientCallback<T> callback, int code, String errorMessage) {
        if (null != callback) {
            CallbackTask<T> task = new CallbackTask<T>(this, callback);
            task.setFailure(code, errorMessage);
            handler.post(task);
        }
    }

    public interface Listener {
        void onConnected(SocketIOClient client);

        void onReconnecting(SocketIOClient client);

        void onReconnectError(SocketIOClient client, String reason);

        void onConnectFailed(SocketIOClient client);

        void onDisconnected(SocketIOClient client, String reason);

        void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify);

        void onForceLogout(SocketIOClient client);
    }

    /**
     * Each event listener reads this field when its event fires; if it is null, the state still
     * changes but no notifier is posted.
     */
    Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener socketListener) {
        listener = socketListener;
    }

    public enum State {
        NotConnected, Closed, Connecting, Connected, Reconnecting,
    }

    public State getState() {
        return state;
    }

    /**
     * Entering Connected posts the heartbeat 30 seconds ahead, and any other state removes pending
     * heartbeat runs.
     */
    final void setState(State state) {
        this.state = state;
        if (this.state == State.Connected) {
            handler.postDelayed(heartbeatTask, 30 * 1000);
        } else {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    public void connect() {
        // Ignored while Connecting, Connected or Reconnecting; the state moves to Connecting
        // before the socket exists, so a failed creation goes straight to Closed through
        // ConnectErrorListener.
        if (getState() == State.NotConnected || getState() == State.Closed) {
            setState(State.Connecting);

            // A socket left from an earlier connect is reused without registering handlers again,
            // and started again.
            if (socket == null) {
                // createSocket returns null when the socket can't be made, e.g. for a malformed
                // url; that is handled as a connect error.
                socket = SocketFactory.createSocket(url);
                if (socket == null) {
                    new ConnectErrorListener(this).call();
                    return;
                }
                socket.on("connect", new ConnectListener(this));
                socket.on("connect_error", new ConnectErrorListener(this));
                socket.on("connect_timeout", new ConnectTimeoutListener(this));
                socket.on("disconnect", new DisconnectListener(this));
                socket.on("reconnecting", new ReconnectingListener(this));
                socket.on("reconnect_error", new ReconnectErrorListener(this));
                socket.on("msg", new MessageListener(this));
            }

            socket.connect();
        }
    }

    public void disconnect() {
        if (socket != null) {
            // off() removes every handler before disconnecting, so this client-side disconnect
            // raises no onDisconnected, and a later connect() builds a new socket with fresh
            // handlers.
            socket.off();
            socket.disconnect();
            socket = null;
        }

        setState(State.Closed);
    }

    public <T extends BaseSocketACK> void emitPacket(BaseSocketReq<T> req, SocketClientCallback<T> callback) {
        if (callback == null){
            sendEvent("msg", req.encodePacket(), null);
        }else{
            // The index is set before encodePacket runs; for example, two acknowledged requests
            // sent around a heartbeat get 1 and 2.
            req.setIndex(++packetIndex);
            sendEvent("msg", req.encodePacket(), new AckCallback(this, callback, req));
        }
    }

    public void sendEvent(String event, String jsonString, SocketClientCallback<String> callback) {
        if (socket == null) {
            // Reached before connect() or after disconnect(); the failure, code 302, goes through
            // the handler like any other result.
            postFailure(callback, SOCKET_NOT_INIT, "You must initialize socket before sending msg");
        } else {
            if (callback == null) {
                socket.emit(event, jsonString);
            } else {
                socket.emit(event, new Object[] { jsonString }, new EmitCallback(this, callback));
            }
        }
    }
}
