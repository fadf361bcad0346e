/*
 * Times loads of playback, publishing and socket steps and reports them as JSON events through
 * RequestExecutor, alongside player and publisher samples. Start times are keyed by type and url
 * between a begin call and an end or cancel call. Finished loads are built and sent on a private
 * handler thread. With a room session, events carry the room id and each request carries the
 * session. Without one, events carry the app key and are sent only after an app token arrives
 * through AppTokenCallback.
 */
package com.taldelor.live.core.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.client.RequestExecutor;
import com.taldelor.live.core.api.request.StatisticRequest;
import com.taldelor.live.core.response.StatusResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {
    public static final int LOAD_TYPE_PLAY = 0;
    public static final int LOAD_TYPE_PUBLISH = 1;
    public static final int LOAD_TYPE_WEB_API = 2;
    public static final int LOAD_TYPE_SOCKET_CONNECT = 3;
    public static final int LOAD_TYPE_SOCKET_LOGIN = 4;

    /**
     * Built once per instance and attached to every event.
     */
    private JSONObject deviceInfo;
    private Handler handler;
    /**
     * Holds the start time in milliseconds per loadKey. An entry exists only between begin and end
     * or cancel.
     */
    private Map<String, Long> loadStartTimes;
    /**
     * Decides which identity events carry and how they are sent. It can be set later through
     * setRoomSession.
     */
    private GLRoomSession roomSession;

    /**
     * Package-visible so AppTokenCallback can send the request once the token is known.
     */
    RequestExecutor sender;

    public StatisticManager() {
        this(null);
    }

    public StatisticManager(GLRoomSession roomSession) {
        // Each instance starts its own looper thread, which runs until teardown.
        HandlerThread thread = new HandlerThread("GLStatistic");
        thread.start();
        handler = new Handler(thread.getLooper());
        loadStartTimes = new HashMap<>();
        this.roomSession = roomSession;
        deviceInfo = new JSONObject();
        sender = RequestExecutor.getInstance();
        try {
            // Spaces become underscores in the model and manufacturer.
            deviceInfo.put("model", Build.MODEL.replace(" ", "_"));
            deviceInfo.put("system_name", "Android");
            deviceInfo.put("system_version", Build.VERSION.RELEASE);
            deviceInfo.put("manufacturer", Build.MANUFACTURER.replace(" ", "_"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String loadKey(int type, String url) {
        // Type 0 with url u gives the key 0_u, so the same url is timed separately for each type.
        return type + "_" + url;
    }

    final JSONObject buildLoadEvent(String eventName, long loadTime, String url) {
        String hostName = NetworkUtil.getDomainFromUrl(url);

        // The domain is replaced by its ip when NetworkUtil has host info for it; otherwise the
        // domain itself is sent as host_ip.
        NetworkUtil.HostInfo hostInfo = NetworkUtil.getHostInfo(hostName);
        if (hostInfo != null) {
            hostName = hostInfo.ip;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("load_time", "" + loadTime);
            data.put("host_ip", hostName);
            data.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result makes send skip the event.
            return null;
        }
        return buildEvent(eventName, data);
    }

    private JSONObject buildEvent(String eventName, JSONObject data) {
        JSONObject result = new JSONObject();

        try {
            result.put("event", eventName);
            result.put("data", data);
            result.put("device_info", deviceInfo);
            // The load time and the clock are sent as strings, not numbers.
            result.put("system_time", "" + System.currentTimeMillis());
            // A room session puts room_id in the event; without one, the app key identifies the
            // sender.
            if (roomSession != null) {
                result.put("room_id", roomSession.getRoomId());
            } else {
                result.put("app_key", GLConfig.appkey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    final void send(JSONObject event) {
        if (event != null) {
            // Each request body is a one-element JSON array.
            JSONArray array = new JSONArray();
            array.put(event);
            String body = array.toString();

            StatisticRequest request = new StatisticRequest(body);
            StatusResponse response = new StatusResponse();

            if (roomSession != null) {
                request.setRoomSession(roomSession);
                sender.execute(request, response);
            } else {
                // Without a session, the request is sent later from AppTokenCallback, and only if
                // a token arrives.
                GLConfig.getAppToken(new AppTokenCallback(this, request, response));
            }
        }
    }

    public void beginLoadTimeStatistic(int type, String url) {
        String key = loadKey(type, url);
        // A repeated begin keeps the first start time, so timing runs from the earliest call.
        if (!loadStartTimes.containsKey(key)) {
            loadStartTimes.put(key, System.currentTimeMillis());
        }
    }

    public void cancelLoadTimeStatistic(int type, String url) {
        String key = loadKey(type, url);
        loadStartTimes.remove(key);
    }

    /**
     * Returns elapsed milliseconds on success, -1 on failure, and 0 when no begin was recorded.
     * For example, a begin at 1000 ms followed by a successful end at 1750 ms returns 750.
     */
    public long endLoadTimeStatistic(int type, String url, boolean success) {
        long loadTime = 0;

        String key = loadKey(type, url);
        if (loadStartTimes.containsKey(key)) {
            if (success) {
                loadTime = System.currentTimeMillis() - loadStartTimes.get(key);
            } else {
                loadTime = -1;
            }

            String eventName = null;
            // LOAD_TYPE_WEB_API and unknown types get no event name, so they are timed and cleared
            // but not reported.
            switch (type) {
                case LOAD_TYPE_PLAY:
                    eventName = "play_video";
                    break;
                case LOAD_TYPE_PUBLISH:
                    eventName = "publish_video";
                    break;
                case LOAD_TYPE_SOCKET_CONNECT:
                    eventName = "socket_connect";
                    break;
                case LOAD_TYPE_SOCKET_LOGIN:
                    eventName = "socket_login";
                default:
                    break;

            }

            if (eventName != null) {
                // Building and sending the event run on the statistic thread, not the caller's.
                handler.post(new StatisticPostTask(this, eventName, loadTime, url));
            }
            // The entry is removed whether or not an event was posted, so the next begin starts
            // fresh.
            loadStartTimes.remove(key);
        }
        return loadTime;
    }

    public void sendPlayerStatistic(long bitrate, long delay, long bufferSize, int playDuration) {
        JSONObject data = new JSONObject();
        try {
            data.put("bps", bitrate);
            data.put("delay", delay);
            data.put("buffer_size", bufferSize);
            data.put("interval", playDuration);
        } catch (JSONException e) {
            // A failed put is only logged, and the event is still sent with the fields already
            // added.
            e.printStackTrace();
        }

        // Unlike load events, this event is built and sent on the caller's thread.
        send(buildEvent("player_info", data));
    }

    public void sendPublisherStatistic(long bitrate, long bufferSize, int interval) {
        JSONObject data = new JSONObject();
        try {
            data.put("bps", bitrate);
            data.put("buffer_size", bufferSize);
            data.put("interval", interval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        send(buildEvent("publisher_info", data));
    }

    public void setRoomSession(GLRoomSession roomSession) {
        this.roomSession = roomSession;
    }

    public void teardown() {
        // Events already posted are still sent, then the looper thread ends.
        handler.getLooper().quitSafely();
        handler = null;
        // After this, begin, cancel and end can no longer be called, since they read the nulled
        // map, and end also posts to the nulled handler.
        loadStartTimes = null;
        roomSession = null;
    }
}
