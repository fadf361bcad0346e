/*
 * Publishes to a room in two stages. login authenticates the session when it is not valid, looks
 * up the chat address, replaces any earlier socket and sends a LoginReq once the new socket
 * connects; its callback gets the server's code or a negative local code. publish runs only while
 * logged in: it fetches the room's upload address, sets the room live, then hands off to
 * GLPublisher. The live flag keeps the room's status in step with the stream, and socket events
 * from a replaced client are ignored by comparing it with socketClient.
 */
package com.taldelor.live.publisher;

import android.text.TextUtils;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.LoginACK;
import com.taldelor.live.core.socketIO.packet.LoginReq;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.core.utils.StatisticManager;

/**
 * 租户模式的发布端：登录房间的聊天服务器，并向房间的推流地址推流。
 * Every callback runs on the main thread.
 */
public class GLRoomPublisher extends GLPublisher {
    private static final String TAG = "GLRoomPublisher";

    /**
     * 最短录制时长（毫秒），更短的录制不提交
     */
    public static final long MIN_RECORDING_MILLIS = 10 * 1000;

    private final GLRoomSession session;
    private SocketIOClient socketClient;
    private String chatUrl;
    /**
     * Set while the socket connects and cleared by sendLogin or leaveChat, so a connect after
     * login has been sent does not log in again.
     */
    private Callback<Void> pendingLogin;
    private boolean pendingForce;
    /**
     * True only after a 200 ack on the current client; publish refuses with -107 while it is
     * false.
     */
    private boolean loggedIn;
    /** the room's live status was set to live and not yet back to stopped */
    private boolean live;
    /**
     * Server time in milliseconds; 0 means no recording has begun.
     */
    private long recordingStart;

    public GLRoomPublisher(GLRoomSession session) {
        super(null);
        this.session = session;
        mStatisticManager.setRoomSession(session);
    }

    /**
     * 登录聊天服务器；回调收到服务器应答的状态码
     */
    public void login(final boolean force, final Callback<Void> callback) {
        // An auth code other than 200 goes straight to the callback and no socket is opened.
        if (session.isValid()) {
            connectChat(force, callback);
        } else {
            session.auth(new GLRoomSession.Callback<AuthToken>() {
                @Override
                public void onFinish(int code, AuthToken data) {
                    if (code == 200) {
                        connectChat(force, callback);
                    } else {
                        answer(callback, code);
                    }
                }
            });
        }
    }

    private void connectChat(final boolean force, final Callback<Void> callback) {
        GLConfig.getServerUrl(session, new GLConfig.Callback<ServerUrl>() {
            @Override
            public void onCallback(ServerUrl serverUrl, int code) {
                // A failed lookup or an empty chat address answers -108 without touching the
                // current socket.
                if (code != 200 || serverUrl == null || TextUtils.isEmpty(serverUrl.getChatWebServerUrl())) {
                    answer(callback, -108);
                    return;
                }
                // Drops the old socket and any login still waiting, whose callback then gets no
                // answer.
                leaveChat();
                chatUrl = serverUrl.getChatWebServerUrl();
                pendingLogin = callback;
                pendingForce = force;
                socketClient = new SocketIOClient(chatUrl);
                // The listener is attached before connect so events from the first connection
                // attempt reach it.
                socketClient.setListener(socketListener);
                mStatisticManager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatUrl);
                socketClient.connect();
            }
        });
    }

    private void sendLogin(final SocketIOClient client) {
        // Taking the callback and clearing pendingLogin makes onConnected ignore later connects of
        // the same client.
        final Callback<Void> callback = pendingLogin;
        pendingLogin = null;
        mStatisticManager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatUrl);
        LoginReq req = new LoginReq(session.getAuthToken().getAccessToken(), pendingForce);
        client.emitPacket(req, new SocketIOClient.SocketClientCallback<LoginACK>() {
            @Override
            public void onFailure(SocketIOClient c, int code, String errorMessage) {
                mStatisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatUrl, false);
                answer(callback, -102);
            }

            @Override
            public void onSuccess(SocketIOClient c, LoginACK ack) {
                // An ack arriving after this client was replaced still answers the callback with
                // its code but leaves loggedIn false; likewise a 1011 ack answers 1011 and leaves
                // loggedIn false.
                loggedIn = client == socketClient && ack.getCode() == 200;
                mStatisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_LOGIN, chatUrl, loggedIn);
                answer(callback, ack.getCode());
            }
        });
    }

    private final SocketIOClient.Listener socketListener = new SocketIOClient.Listener() {
        @Override
        public void onConnected(SocketIOClient client) {
            // Only the current client, and only while a login waits; reconnects after that send
            // nothing.
            if (client == socketClient && pendingLogin != null) {
                mStatisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatUrl, true);
                sendLogin(client);
            }
        }

        @Override
        public void onConnectFailed(SocketIOClient client) {
            if (client == socketClient) {
                mStatisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, chatUrl, false);
                // Read before leaveChat, which clears pendingLogin.
                Callback<Void> callback = pendingLogin;
                leaveChat();
                answer(callback, -102);
            }
        }

        @Override
        public void onDisconnected(SocketIOClient client, String reason) {
            if (client == socketClient) {
                // socketClient is kept, but no new login follows a reconnect because pendingLogin
                // is null, so publish is refused until login is called again.
                loggedIn = false;
            }
        }

        @Override
        public void onForceLogout(SocketIOClient client) {
            if (client == socketClient) {
                LogUtil.warn(TAG, "forced to log out");
                // Drops the socket, then stops streaming, which also reports the room stopped if
                // it was live.
                leaveChat();
                unpublish();
                // Only a listener implementing the room Listener hears about the forced logout.
                if (getListener() instanceof Listener) {
                    ((Listener) getListener()).onPublisherForcelogout(GLRoomPublisher.this);
                }
            }
        }

        @Override
        public void onReconnecting(SocketIOClient client) {
        }

        @Override
        public void onReconnectError(SocketIOClient client, String reason) {
        }

        @Override
        public void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify) {
        }
    };

    /**
     * With no socket this only resets the flags, so repeated calls do no harm.
     */
    private void leaveChat() {
        loggedIn = false;
        pendingLogin = null;
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
    }

    private static void answer(Callback<Void> callback, int code) {
        // A null callback, as pendingLogin can be, is simply skipped.
        if (callback != null) {
            callback.onCallback(code, null);
        }
    }

    /**
     * 登出：停止推流并离开聊天服务器，之后需重新登录
     */
    public void logout() {
        unpublish();
        leaveChat();
    }

    /**
     * Only while logged in: the room's original upload address becomes the publish address and
     * the room is set live before GLPublisher's own publish runs. A refusal is reported through
     * onPublisherError and leaves the publisher idle.
     */
    @Override
    public void publish(final boolean audioEnabled, final boolean fdkAacEnabled, final boolean x264Enabled,
                        final boolean rotateEnabled) {
        if (!isClientIdle()) {
            LogUtil.warn(TAG, "already publishing");
            return;
        }
        // No lookup or status call is made without a login.
        if (!loggedIn) {
            refuse(-107);
            return;
        }
        session.getVideoUrl(true, new GLRoomSession.Callback<VideoQualityUrl>() {
            @Override
            public void onFinish(int code, VideoQualityUrl data) {
                if (code != 200 || data == null || data.getOriginal() == null
                        || TextUtils.isEmpty(data.getOriginal().getUploadUrl())) {
                    refuse(-105);
                    return;
                }
                // Set before the status call so super.publish streams to this address.
                setUrl(data.getOriginal().getUploadUrl());
                // The room is marked live before any stream starts; a code other than 200 refuses
                // with -106.
                session.setLiveStatus(LiveStatus.Living, LiveStopType.Normal, new GLRoomSession.Callback<Void>() {
                    @Override
                    public void onFinish(int code, Void data) {
                        if (code != 200) {
                            refuse(-106);
                            return;
                        }
                        // Set before streaming so postConnect does not send Living again and a
                        // later unpublish sends Stopped.
                        live = true;
                        GLRoomPublisher.super.publish(audioEnabled, fdkAacEnabled, x264Enabled, rotateEnabled);
                    }
                });
            }
        });
    }

    private void refuse(int code) {
        postError(code);
        // postError leaves the Error state; unpublish brings it back to idle
        unpublish();
    }

    /**
     * A stream that comes back after a dropped connection sets the room live again.
     */
    @Override
    protected void postConnect() {
        super.postConnect();
        // After publish, live is already true, so the first connect only reports stream state 1.
        if (!live) {
            live = true;
            session.setLiveStatus(LiveStatus.Living, LiveStopType.Normal, null);
        }
        session.setPubStreamState(1, null);
    }

    @Override
    public void unpublish() {
        super.unpublish();
        // A refusal happens before live is set, so its unpublish sends no status.
        if (live) {
            live = false;
            session.setLiveStatus(LiveStatus.Stopped, LiveStopType.Normal, null);
            session.setPubStreamState(0, null);
        }
    }

    @Override
    public void release() {
        // The socket is dropped before GLPublisher releases its own resources.
        leaveChat();
        super.release();
    }

    /**
     * 开始录制：以服务器时间记下起点
     */
    public void beginRecording() {
        // Server time, so start and end in endRecording are read from the same clock.
        recordingStart = GLConfig.getCurrentTImeMills();
    }

    /**
     * 结束录制：提交起止时间；没有开始或短于 MIN_RECORDING_MILLIS 时回调 -109
     */
    public void endRecording(final Callback<Void> callback) {
        long end = GLConfig.getCurrentTImeMills();
        long start = recordingStart;
        // Reset first, so each begin pairs with one end and a repeated end answers -109.
        recordingStart = 0;
        // Begin at 1000 and end at 8000 gives 7000, below 10000, so the answer is -109 and nothing
        // is sent.
        if (start == 0 || end - start < MIN_RECORDING_MILLIS) {
            answer(callback, -109);
            return;
        }
        session.setRecordingTime(start, end, new GLRoomSession.Callback<Void>() {
            @Override
            public void onFinish(int code, Void data) {
                // The server's code is passed on unchanged.
                answer(callback, code);
            }
        });
    }

    public interface Callback<T> {
        void onCallback(int code, T data);
    }

    /**
     * Of these methods, only onPublisherForcelogout is called in this class.
     */
    public interface Listener extends GLPublisher.Listener {
        void onPublisherForcelogout(GLPublisher publisher);

        void onPConnectEventAcceptCallback(String message);

        void onPConnectEventDenyCallback(String message);

        void onPConnectEventEndCallback();
    }
}
