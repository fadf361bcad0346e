/*
 * Tests SocketIOClient's connection lifecycle against a replacement chat server. The shared
 * listener records each lifecycle callback as a fixed string and each decoded notify as an object.
 * Tests then wait on those lists and check the client's state. The cases covered are: connect,
 * push a notify, send a packet and get its ack, and disconnect. The client must also connect again
 * after a failed connect or a server-side close. A forced logout must close the client first.
 * Undecodable payloads, a malformed address and sending before connect must each fail cleanly.
 */
package com.taldelor.live.core.socketIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.core.ReplacementTestBase;
import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.HeartbeatReq;
import com.taldelor.live.core.socketIO.packet.PacketID;
import com.taldelor.live.stubs.ReplacementChatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketIOClientTest extends ReplacementTestBase {

    private ReplacementChatServer chat;
    /**
     * Copy-on-write lists let the listener append entries while the test thread reads them in
     * await, without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<BaseSocketNotify> notifies = new CopyOnWriteArrayList<>();

    /**
     * Each callback appends a fixed string so a test can wait for, and check, which events
     * occurred.
     */
    private final SocketIOClient.Listener listener = new SocketIOClient.Listener() {
        public void onConnected(SocketIOClient client) { events.add("connected"); }
        public void onReconnecting(SocketIOClient client) { events.add("reconnecting"); }
        public void onReconnectError(SocketIOClient client, String reason) { events.add("reconnectError"); }
        public void onConnectFailed(SocketIOClient client) { events.add("failed"); }
        public void onDisconnected(SocketIOClient client, String reason) { events.add("disconnected"); }
        public void onReceiveNotify(SocketIOClient client, BaseSocketNotify notify) { notifies.add(notify); }
        public void onForceLogout(SocketIOClient client) { events.add("forceLogout"); }
    };

    @Before
    public void startChat() throws Exception {
        chat = new ReplacementChatServer(api);
        chat.start();
    }

    @After
    public void stopChat() {
        chat.stop();
    }

    @Test
    public void connectReceiveANotifySendAPacketAndDisconnect() throws Exception {
        SocketIOClient client = new SocketIOClient(chat.getUrl());
        client.setListener(listener);
        client.connect();
        await(() -> events.contains("connected"));
        assertEquals(SocketIOClient.State.Connected, client.getState());

        // The server pushes a RECEIVE_MSG notify, which the client must decode into an id plus its
        // JSON data.
        chat.pushNotify(PacketID.RECEIVE_MSG, new JSONObject().put("text", "hello"));
        await(() -> notifies.size() == 1);
        assertEquals(PacketID.RECEIVE_MSG, notifies.get(0).getId());
        assertEquals("hello", notifies.get(0).getData().getString("text"));

        // A one-element array lets the anonymous callback write a result the test can read, with 0
        // meaning no answer yet.
        final int[] ackCode = {0};
        client.emitPacket(new HeartbeatReq(), new SocketIOClient.SocketClientCallback<BaseSocketACK>() {
            public void onFailure(SocketIOClient c, int code, String message) { ackCode[0] = code; }
            public void onSuccess(SocketIOClient c, BaseSocketACK ack) { ackCode[0] = ack.getCode(); }
        });
        await(() -> ackCode[0] != 0);
        assertEquals(200, ackCode[0]);
        // The server saw the heartbeat id with index 1, the first packet this client sent.
        assertEquals(PacketID.HEARTBEAT, chat.received.get(0).getInt("id"));
        assertEquals(1, chat.received.get(0).getInt("index"));

        client.disconnect();
        // disconnect reaches Closed before it returns, with no wait needed.
        assertEquals(SocketIOClient.State.Closed, client.getState());
    }

    @Test
    public void forceLogoutClosesTheClientBeforeTheListenerHears() throws Exception {
        SocketIOClient client = new SocketIOClient(chat.getUrl());
        client.setListener(listener);
        client.connect();
        await(() -> events.contains("connected"));
        chat.pushNotify(PacketID.FORCE_LOGOUT, new JSONObject());
        await(() -> events.contains("forceLogout"));
        // By the time the listener hears forceLogout, the client is already Closed.
        assertEquals(SocketIOClient.State.Closed, client.getState());
    }

    @Test
    public void connectAgainAfterAFailedConnect() throws Exception {
        // Stopping the server first makes this connect fail. The same client object must then
        // connect once the server is back.
        chat.stop();
        SocketIOClient client = new SocketIOClient(chat.getUrl());
        client.setListener(listener);
        client.connect();
        await(() -> events.contains("failed"));
        assertEquals(SocketIOClient.State.Closed, client.getState());

        chat.start();
        client.connect();
        await(() -> events.contains("connected"));
        assertEquals(SocketIOClient.State.Connected, client.getState());
        client.disconnect();
    }

    @Test
    public void connectAgainAfterTheServerClosedTheConnection() {
        SocketIOClient client = new SocketIOClient(chat.getUrl());
        client.setListener(listener);
        client.connect();
        await(() -> events.contains("connected"));
        // A close started by the server must also leave the client Closed and able to connect
        // again.
        chat.disconnectClients();
        await(() -> events.contains("disconnected"));
        assertEquals(SocketIOClient.State.Closed, client.getState());

        // Clearing events makes the next wait need a new connected event rather than the one from
        // the first connection.
        events.clear();
        client.connect();
        await(() -> events.contains("connected"));
        assertEquals(SocketIOClient.State.Connected, client.getState());
        client.disconnect();
    }

    @Test
    public void aMalformedAddressFailsToConnect() {
        // The space makes the address invalid. This must end in the failed callback and the Closed
        // state rather than an exception from connect.
        SocketIOClient client = new SocketIOClient("http://bad host");
        client.setListener(listener);
        client.connect();
        await(() -> events.contains("failed"));
        assertEquals(SocketIOClient.State.Closed, client.getState());
    }

    @Test
    public void undecodablePayloadsAreDroppedAndAcksFail() {
        SocketIOClient client = new SocketIOClient(chat.getUrl());
        client.setListener(listener);
        // The non-JSON string "x" is fed straight to the message listener and the ack handler,
        // with no server involved.
        new MessageListener(client).call("x");
        final int[] failure = {0};
        new AckCallback(client, new SocketIOClient.SocketClientCallback<BaseSocketACK>() {
            public void onFailure(SocketIOClient c, int code, String message) { failure[0] = code; }
            public void onSuccess(SocketIOClient c, BaseSocketACK ack) { }
        }, new HeartbeatReq()).onSuccess(client, "x");
        await(() -> failure[0] != 0);
        // The ack handler turns the decode failure into EXCEPTION, and the message listener drops
        // the payload without producing a notify.
        assertEquals(SocketIOClient.EXCEPTION, failure[0]);
        assertTrue(notifies.isEmpty());
    }

    @Test
    public void sendingBeforeConnectFails() {
        SocketIOClient client = new SocketIOClient(chat.getUrl());
        final int[] failure = {0};
        // Sending before connect must fail with SOCKET_NOT_INIT and leave the state NotConnected.
        client.sendEvent("msg", "x", new SocketIOClient.SocketClientCallback<String>() {
            public void onFailure(SocketIOClient c, int code, String message) { failure[0] = code; }
            public void onSuccess(SocketIOClient c, String response) { }
        });
        await(() -> failure[0] != 0);
        assertEquals(SocketIOClient.SOCKET_NOT_INIT, failure[0]);
        assertTrue(client.getState() == SocketIOClient.State.NotConnected);
    }
}
