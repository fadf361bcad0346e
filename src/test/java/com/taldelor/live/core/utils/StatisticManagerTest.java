/*
 * Checks that StatisticManager sends load-time and publisher events to the replacement server's
 * statistics list. It measures, reports and drops load timings by type and URL, and it stops its
 * worker thread on teardown. An event carries the room id when the manager has a session, and the
 * app key when it does not.
 */
package com.taldelor.live.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.ReplacementTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class StatisticManagerTest extends ReplacementTestBase {

    @Test
    public void loadTimeEventReachesTheServerWithTheRoomSession() throws Exception {
        registerApp();
        GLRoomSession session = authedSession();
        // A manager built with a session tags its events with that session's room.
        StatisticManager manager = new StatisticManager(session);
        manager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, "http://127.0.0.1:1/chat");
        // Sleeping 20 ms guarantees a measured load time of at least 20.
        Thread.sleep(20);
        long loadTime = manager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_SOCKET_CONNECT, "http://127.0.0.1:1/chat", true);
        assertTrue(loadTime >= 20);
        await(() -> api.statistics.size() == 1);

        JSONObject event = api.statistics.get(0);
        assertEquals("socket_connect", event.getString("event"));
        assertEquals(ROOM, event.getString("room_id"));
        assertEquals("127.0.0.1", event.getJSONObject("data").getString("host_ip"));
        // load_time is sent as a string, so it is compared against the returned number turned into
        // text.
        assertEquals("" + loadTime, event.getJSONObject("data").getString("load_time"));
        // a failed load counts -1, and a cancelled one is not sent
        manager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_PUBLISH, "rtmp://a/b");
        assertEquals(-1, manager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_PUBLISH, "rtmp://a/b", false));
        manager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_PLAY, "rtmp://a/b");
        manager.cancelLoadTimeStatistic(StatisticManager.LOAD_TYPE_PLAY, "rtmp://a/b");
        // end after cancel returns 0, so the publish event is the only second one to arrive.
        assertEquals(0, manager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_PLAY, "rtmp://a/b", true));
        await(() -> api.statistics.size() == 2);
        assertEquals("publish_video", api.statistics.get(1).getString("event"));

        long threads = statisticThreads();
        manager.teardown();
        // teardown ends the manager's own GLStatistic thread. Counting before and after allows for
        // such threads left by other tests.
        await(() -> statisticThreads() == threads - 1);
    }

    private static long statisticThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("GLStatistic")).count();
    }

    @Test
    public void publisherStatisticIsSentWithTheAppToken() throws Exception {
        registerApp();
        // Without a session the event carries app_key and no room_id.
        new StatisticManager().sendPublisherStatistic(512, 3, 60000);
        await(() -> api.statistics.size() == 1);

        JSONObject event = api.statistics.get(0);
        assertEquals("publisher_info", event.getString("event"));
        assertEquals(APPKEY, event.getString("app_key"));
        assertFalse(event.has("room_id"));
        assertEquals(512, event.getJSONObject("data").getInt("bps"));
    }
}
