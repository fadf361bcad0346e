/*
 * Stand-in for the streaming service's chat server, which can't be had here: a socket.io server
 * on loopback (netty-socketio, which speaks the protocol of the SDK's socket.io client) taking
 * "msg" events of Base64 JSON packets and pushing Base64 JSON notifies. It logs publishers in,
 * one per room, with the tokens that the replacement API server issued.
 */
package com.taldelor.live.stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementChatServer {
    /** packet ids, as the SDK's PacketID has them */
    static final int LOGIN = 1001;
    static final int FORCE_LOGOUT = 1002;

    private final ReplacementApiServer apiServer;
    private SocketIOServer server;
    private int port;
    /** room id -> the client logged in as its publisher */
    private final Map<String, SocketIOClient> publishers = new ConcurrentHashMap<>();
    /** every packet received, decoded */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Tokens are checked against those the given API server issued. */
    public ReplacementChatServer(ReplacementApiServer apiServer) {
        this.apiServer = apiServer;
    }

    public void start() throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("msg", String.class, this::onMsg);
        server.addDisconnectListener(client -> publishers.values().remove(client));
        server.start();
    }

    /** Stops listening; start() again listens on the same port. */
    public void stop() {
        server.stop();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Pushes a notify packet to every connected client. */
    public void pushNotify(int id, JSONObject data) throws JSONException {
        String packet = encode(new JSONObject().put("id", id).put("data", data));
        for (SocketIOClient client : server.getAllClients()) {
            client.sendEvent("msg", packet);
        }
    }

    /** Closes every client's connection from the server's side. */
    public void disconnectClients() {
        for (SocketIOClient client : server.getAllClients()) {
            client.disconnect();
        }
    }

    private void onMsg(SocketIOClient client, String payload, AckRequest ack) throws JSONException {
        JSONObject packet = new JSONObject(new String(Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8));
        received.add(packet);
        JSONObject answer = new JSONObject().put("code", 200);
        if (packet.optInt("id") == LOGIN) {
            answer.put("code", login(client, packet.optJSONObject("data")));
        }
        if (ack.isAckRequested()) {
            ack.sendAckData(encode(new JSONObject().put("index", packet.optInt("index")).put("data", answer)));
        }
    }

    /** The publisher logged in to the room now, if any. */
    public boolean hasPublisher(String roomId) {
        return publishers.containsKey(roomId);
    }

    private synchronized int login(SocketIOClient client, JSONObject data) throws JSONException {
        String roomId = data == null ? null : apiServer.roomOfToken(data.optString("token"));
        if (roomId == null || roomId.isEmpty()) {
            return 401;
        }
        SocketIOClient current = publishers.get(roomId);
        if (current != null && current != client) {
            if (!data.optBoolean("force")) {
                return 1011;
            }
            current.sendEvent("msg", encode(new JSONObject().put("id", FORCE_LOGOUT).put("data", new JSONObject())));
        }
        publishers.put(roomId, client);
        return 200;
    }

    static String encode(JSONObject packet) {
        return Base64.getEncoder().encodeToString(packet.toString().getBytes(StandardCharsets.UTF_8));
    }
}
