/*
 * Tests GLRoomPublisher against ReplacementApiServer and a chat server started before each test,
 * with the chat server's url handed to the api before the app registers. Covers three things: only
 * one logged-in publisher per room unless login is forced, publishing that needs a login and sets
 * the room's stream and live state on the api, and recordings submitted only past the minimum
 * length. Each publisher is made through publisher() so it is released after the test.
 */
package com.taldelor.live.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLCore;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.stubs.ReplacementApiServer;
import com.taldelor.live.stubs.ReplacementChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GLRoomPublisherTest extends PublisherTestBase {

    private ReplacementChatServer chat;
    /**
     * Every publisher made is kept here so that After releases each one, even when a test fails.
     */
    private final List<GLRoomPublisher> made = new ArrayList<>();

    @Before
    public void startChat() throws Exception {
        chat = new ReplacementChatServer(api);
        chat.start();
        api.setChatUrl(chat.getUrl());
        registerApp();
    }

    @After
    public void stopChat() {
        for (GLRoomPublisher publisher : made) {
            publisher.release();
        }
        chat.stop();
    }

    private GLRoomPublisher publisher(String nickName) {
        GLRoomPublisher publisher = new GLRoomPublisher(GLCore.createSession(ROOM, PASSWORD, nickName, RoomIdType.TALDELOR));
        made.add(publisher);
        return publisher;
    }

    /**
     * Waits until the callback gives a nonzero code, such as 200 for success or 1011 when the room
     * already has a publisher; the code starts at 0, so a 0 reply would never end the wait.
     */
    private int login(GLRoomPublisher publisher, boolean force) {
        final int[] code = {0};
        publisher.login(force, (c, nothing) -> code[0] = c);
        await(() -> code[0] != 0);
        return code[0];
    }

    @Test
    public void oneLoggedInPublisherPerRoomUnlessForced() {
        final List<String> heard = new ArrayList<>();
        GLRoomPublisher first = publisher("first");
        first.setListener(new RoomListener(heard));
        assertEquals(200, login(first, false));
        assertTrue(chat.hasPublisher(ROOM));

        GLRoomPublisher second = publisher("second");
        // A second login to the room without force is refused with 1011; with force it succeeds,
        // and the first publisher hears forcelogout.
        assertEquals(1011, login(second, false));
        assertEquals(200, login(second, true));
        await(() -> heard.contains("forcelogout"));
    }

    @Test
    public void roomPublishNeedsLoginAndSetsTheRoomLive() throws Exception {
        rtmp.start(0);
        String address = rtmpAddress(rtmp.getPort());
        api.setRtmpBase(address.substring(0, address.lastIndexOf('/')));
        GLRoomPublisher publisher = publisher("host");
        publisher.setListener(listener);
        preview(publisher, newView());

        publisher.publish();
        // Publishing before login fails with -107.
        await(() -> events.contains("error -107"));

        assertEquals(200, login(publisher, false));
        publisher.publish();
        await(() -> events.contains("connected"));
        assertEquals(address, publisher.getUrl());
        assertEquals(1, rtmp.accepted.get());
        ReplacementApiServer.Room room = api.getRoom(ROOM);
        // Once connected, the api's room shows stream state 1 and a living status.
        await(() -> room.streamState == 1);
        assertEquals(LiveStatus.Living.ordinal(), room.liveStatus);
        await(() -> api.statistics.size() >= 2);
        // The first two statistics events sent are socket_connect and then socket_login.
        assertEquals("socket_connect", api.statistics.get(0).getString("event"));
        assertEquals("socket_login", api.statistics.get(1).getString("event"));

        publisher.unpublish();
        // Unpublish sets the stream state back to 0 and the status to stopped.
        await(() -> room.streamState == 0 && room.liveStatus == LiveStatus.Stopped.ordinal());

        publisher.logout();
        await(() -> !chat.hasPublisher(ROOM));
        events.clear();
        publisher.publish();
        // After logout, publish fails with -107 again.
        await(() -> events.contains("error -107"));
    }

    @Test
    public void recordingIsSubmittedOnlyPastTheMinimum() {
        GLRoomPublisher publisher = publisher("host");
        final int[] code = {0};
        // Before login, endRecording answers -109 at once, without any wait.
        publisher.endRecording((c, nothing) -> code[0] = c);
        assertEquals(-109, code[0]);

        assertEquals(200, login(publisher, false));
        publisher.beginRecording();
        // the server clock moves on past the minimum
        GLConfig.setCurrentTimeMills(GLConfig.getCurrentTImeMills() + GLRoomPublisher.MIN_RECORDING_MILLIS + 1000);
        code[0] = 0;
        publisher.endRecording((c, nothing) -> code[0] = c);
        await(() -> code[0] != 0);
        assertEquals(200, code[0]);
        long[] times = api.getRoom(ROOM).recordingTimes.get(0);
        // The stored start and end times are at least the minimum apart.
        assertTrue(times[1] - times[0] >= GLRoomPublisher.MIN_RECORDING_MILLIS);
    }

    /**
     * Notes only forced logouts; every other callback does nothing.
     */
    private static class RoomListener implements GLRoomPublisher.Listener {
        private final List<String> heard;

        RoomListener(List<String> heard) {
            this.heard = heard;
        }

        public void onPublisherForcelogout(GLPublisher publisher) { heard.add("forcelogout"); }
        public void onPConnectEventAcceptCallback(String message) { }
        public void onPConnectEventDenyCallback(String message) { }
        public void onPConnectEventEndCallback() { }
        public void onPublisherStatusUpdate(GLPublisher publisher) { }
        public void onPublisherConnected(GLPublisher publisher) { }
        public void onPublisherDisconnected(GLPublisher publisher) { }
        public void onPublisherReconnecting(GLPublisher publisher) { }
        public void onPublisherError(GLPublisher publisher, int code) { }
        public void onPublisherLowPerformance(GLPublisher publisher, boolean one) { }
    }
}
