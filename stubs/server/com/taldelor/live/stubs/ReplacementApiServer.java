/*
 * Stand-in for the streaming service's API server and its edge lookup, which can't be had here:
 * a small HTTP server on loopback that answers the SDK's JSON POST requests for real, checks the
 * tokens it issued and keeps what it is told, so answers and runs can show it.
 */
package com.taldelor.live.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ReplacementApiServer {

    /** What the server keeps for one room. */
    public static class Room {
        public final String roomId;
        public final String password;
        public volatile int liveStatus = -1;
        public volatile int stopType = -1;
        public volatile int streamState = -1;
        public final List<long[]> recordingTimes = Collections.synchronizedList(new ArrayList<long[]>());
        public final List<long[]> playRecords = Collections.synchronizedList(new ArrayList<long[]>());

        Room(String roomId, String password) {
            this.roomId = roomId;
            this.password = password;
        }
    }

    private final String appkey;
    private final String accessSecret;
    private final String companyId;
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** token -> room id, "" for the app token */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> edgeAddresses = new ConcurrentHashMap<>();
    public final List<JSONObject> statistics = Collections.synchronizedList(new ArrayList<JSONObject>());
    private HttpServer server;
    private String chatUrl = "";
    private String rtmpBase = "rtmp://127.0.0.1:1935/live";
    private long tokenLifetimeSeconds = 3600;
    /** how far this server's clock runs ahead of the machine's */
    private volatile long clockOffset;

    public ReplacementApiServer(String appkey, String accessSecret, String companyId) {
        this.appkey = appkey;
        this.accessSecret = accessSecret;
        this.companyId = companyId;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address the route setting (taldelor.routeUrl) should hold. */
    public String getRouteUrl() {
        return getBaseUrl() + "/route";
    }

    /** The address the edge lookup setting (taldelor.edgeResolverUrl) should hold. */
    public String getEdgeUrl() {
        return getBaseUrl() + "/edge";
    }

    public void addRoom(String roomId, String password) {
        rooms.put(roomId, new Room(roomId, password));
    }

    public Room getRoom(String roomId) {
        return rooms.get(roomId);
    }

    /** The room a token was issued for, "" for the app token, null for one never issued. */
    public String roomOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }

    /** Upload addresses are this base plus "/" and the room id. */
    public void setRtmpBase(String rtmpBase) {
        this.rtmpBase = rtmpBase;
    }

    public void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** The edge lookup answers this address for the host; other hosts get their resolved ip. */
    public void setEdgeAddress(String host, String address) {
        edgeAddresses.put(host, address);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            if (path.startsWith("/edge")) {
                answer = edge(exchange.getRequestHeaders().getFirst("WS_URL"));
            } else {
                JSONObject params = new JSONObject(read(exchange.getRequestBody()));
                String method = path.substring(path.lastIndexOf('/') + 1);
                answer = path.startsWith("/route/") ? route(method, params).toString()
                        : api(method, params, exchange.getRequestHeaders().getFirst("Authorization")).toString();
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private String edge(String wsUrl) {
        if (wsUrl == null) {
            return "";
        }
        String host = wsUrl.endsWith("/") ? wsUrl.substring(0, wsUrl.length() - 1) : wsUrl;
        String address = edgeAddresses.get(host);
        if (address != null) {
            return address;
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            return "";
        }
    }

    private JSONObject route(String method, JSONObject params) throws JSONException {
        if (!"GetRouteConfig".equals(method) || !appkey.equals(params.optString("appkey"))) {
            return status(404);
        }
        return status(200).put("entity", new JSONObject().put("apiUrl", getBaseUrl() + "/api"));
    }

    private JSONObject api(String method, JSONObject params, String token) throws Exception {
        if ("AccessToken".equals(method)) {
            return accessToken(params);
        }
        String roomId = roomOfToken(token);
        if (roomId == null) {
            return status(401);
        }
        Room room = rooms.get(roomId);
        switch (method) {
            case "GetServerUrl":
                return status(200).put("entity", new JSONObject().put("chatWebServer", chatUrl)
                        .put("statiWebServer", getBaseUrl() + "/api").put("statusWebServer", getBaseUrl() + "/api"));
            case "AddStatistics":
                JSONArray events = params.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    statistics.add(events.getJSONObject(i));
                }
                return status(200);
            default:
                break;
        }
        if (room == null) {
            return status(403);
        }
        switch (method) {
            case "GetClientUrls":
                return status(200).put("entity", new JSONObject()
                        .put("educVisitorUrl", getBaseUrl() + "/visit/" + room.roomId)
                        .put("modVisitorShareUrl", getBaseUrl() + "/share/" + room.roomId));
            case "GetLiveContext":
                return status(200).put("entity", new JSONObject().put("recordingStatus", room.recordingTimes.size())
                        .put("playUserCount", room.playRecords.size()).put("stopType", Math.max(room.stopType, 0)));
            case "SetLiveStatus":
                room.liveStatus = params.getInt("status");
                room.stopType = params.optInt("stopType", -1);
                return status(200);
            case "SetPubStreamState":
                room.streamState = params.getInt("state");
                return status(200);
            case "SetRecordingTime":
                room.recordingTimes.add(new long[]{params.getLong("startDate"), params.getLong("endDate")});
                return status(200);
            case "AddRoomPlayRecord":
                room.playRecords.add(new long[]{params.getLong("startPlayTime"), params.getLong("endPlayTime")});
                return status(200);
            case "GetVideoUrls":
                JSONObject entity = videoUrls(room, "");
                // mode 2 asks for the original stream alone; any other mode adds the quality tiers
                if (params.optInt("mode") != 2) {
                    entity.put("urlsHigh", videoUrls(room, "_high")).put("urlsMiddle", videoUrls(room, "_middle"))
                            .put("urlsLow", videoUrls(room, "_low")).put("cdnCount", 1);
                }
                return status(200).put("entity", entity);
            default:
                return status(404);
        }
    }

    private JSONObject videoUrls(Room room, String suffix) throws JSONException {
        String stream = room.roomId + suffix;
        return new JSONObject().put("uploadUrl", rtmpBase + "/" + stream).put("rtmpUrl", rtmpBase + "/" + stream)
                .put("httpUrl", getBaseUrl() + "/hls/" + stream + ".m3u8").put("flvUrl", getBaseUrl() + "/flv/" + stream + ".flv");
    }

    private JSONObject accessToken(JSONObject params) throws Exception {
        String scope = params.optString("scope");
        String roomId = null;
        if ("virtual".equals(scope) && appkey.equals(params.optString("appkey"))) {
            roomId = "";
        } else if ("room".equals(scope)) {
            String roomKey = params.optString("roomKey");
            if (params.has("secretKey")) {
                Room room = rooms.get(params.optString("roomId"));
                if (room != null && md5(room.roomId + room.password + accessSecret).equals(params.optString("secretKey"))) {
                    roomId = room.roomId;
                }
            } else if (roomKey.endsWith("@" + companyId)) {
                Room room = rooms.get(roomKey.substring(0, roomKey.length() - companyId.length() - 1));
                if (room != null && room.password.equals(params.optString("password"))) {
                    roomId = room.roomId;
                }
            }
        }
        if (roomId == null) {
            return status(401);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, roomId);
        return status(200).put("accessToken", token).put("expiresIn", tokenLifetimeSeconds)
                .put("userStatus", 1).put("role", 1).put("systime", System.currentTimeMillis() + clockOffset);
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
