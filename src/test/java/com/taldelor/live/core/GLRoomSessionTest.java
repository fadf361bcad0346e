/*
 * Drives GLRoomSession and the GLConfig lookups against the replacement API server. Each test
 * registers the app, usually authenticates a session for the test room, issues requests through
 * callbacks and waits on them with await. Assertions check both what the callback received and
 * what the server recorded. Error codes are checked for several cases: a wrong password, an
 * unreachable server, and a failed route lookup while a request waits for the address.
 */
package com.taldelor.live.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ClientUrl;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.stubs.ReplacementApiServer;

import org.junit.Test;

import java.net.ServerSocket;

public class GLRoomSessionTest extends ReplacementTestBase {

    @Test
    public void authStoresTheTokenSyncsServerTimeAndValidatesTheSession() {
        // The server clock runs 3,600,000 ms (one hour) ahead, so a correct time sync shows up as
        // exactly that offset.
        api.setClockOffset(3_600_000);
        registerApp();
        GLRoomSession session = GLCore.createSession(ROOM, PASSWORD, "host", RoomIdType.TALDELOR);
        Result<AuthToken> auth = new Result<>();
        session.auth(auth);
        await(auth::isDone);
        assertEquals(200, auth.code);
        // The server ties the token it issued to the room it authenticated.
        assertEquals(ROOM, api.roomOfToken(session.getAuthToken().getAccessToken()));
        assertTrue(session.isValid());
        // GLConfig's time should equal local time plus the 3,600,000 ms offset. The 5000 ms slack
        // absorbs request delay.
        assertTrue(Math.abs(GLConfig.getCurrentTImeMills() - System.currentTimeMillis() - 3_600_000) < 5000);
    }

    @Test
    public void thirdPartyAuthUsesTheSecretKey() {
        registerApp();
        // The THIRD id type goes through a different auth path. It must still succeed and leave
        // the session valid.
        GLRoomSession session = GLCore.createSession(ROOM, PASSWORD, "host", RoomIdType.THIRD);
        Result<AuthToken> auth = new Result<>();
        session.auth(auth);
        await(auth::isDone);
        assertEquals(200, auth.code);
        assertTrue(session.isValid());
    }

    @Test
    public void wrongPasswordReachesTheCallbackAsTheServersCode() {
        registerApp();
        GLRoomSession session = GLCore.createSession(ROOM, "wrong", "host", RoomIdType.TALDELOR);
        Result<AuthToken> auth = new Result<>();
        session.auth(auth);
        await(auth::isDone);
        // The server's 401 reaches the callback unchanged, with null data, and the session stays
        // invalid.
        assertEquals(401, auth.code);
        assertNull(auth.data);
        assertFalse(session.isValid());
    }

    @Test
    public void serverUrlWithAValidSessionAndWithTheAppToken() {
        api.setChatUrl("http://127.0.0.1:9/chat");
        registerApp();
        Result<ServerUrl> viaApp = new Result<>();
        // A null session makes getServerUrl authenticate with the app token, which is then left
        // cached in GLConfig.
        GLConfig.getServerUrl(null, viaApp);
        await(viaApp::isDone);
        assertEquals(200, viaApp.code);
        assertEquals("http://127.0.0.1:9/chat", viaApp.data.getChatWebServerUrl());
        assertNotNull(GLConfig.getAuthToken());

        // Both caches are cleared so the session-based lookup starts fresh, and the null check
        // below shows it fetched no app token.
        GLConfig.serverUrl = null;
        GLConfig.appToken = null;
        GLRoomSession session = authedSession();
        Result<ServerUrl> viaSession = new Result<>();
        GLConfig.getServerUrl(session, viaSession);
        await(viaSession::isDone);
        assertEquals(200, viaSession.code);
        // The stat server address comes back as the replacement server's base plus "/api".
        assertEquals(api.getBaseUrl() + "/api", viaSession.data.getStatiWebServer());
        assertNull(GLConfig.getAuthToken());
    }

    @Test
    public void clientUrlLiveContextAndVideoUrls() {
        registerApp();
        GLRoomSession session = authedSession();
        Result<ClientUrl> client = new Result<>();
        session.getClientUrl(client);
        Result<LiveContext> context = new Result<>();
        session.getLiveContext(context);
        Result<VideoQualityUrl> original = new Result<>();
        session.getVideoUrl(true, original);
        Result<VideoQualityUrl> tiers = new Result<>();
        session.getVideoUrl(false, tiers);
        // All four requests are issued before the single wait.
        await(() -> client.isDone() && context.isDone() && original.isDone() && tiers.isDone());

        assertEquals(api.getBaseUrl() + "/visit/" + ROOM, client.data.getEducVisitorUrl());
        // The no-argument getters return what the callbacks delivered, so the session keeps the
        // last results.
        assertEquals(client.data, session.getClientUrl());
        assertEquals(200, context.code);
        assertEquals(context.data, session.getLiveContext());
        assertTrue(original.data.getOriginal().getUploadUrl().endsWith("/" + ROOM));
        // Asking for the original stream fills only the original tier, and high stays null.
        assertNull(original.data.getHigh());
        // Asking for tiers yields URLs with a quality suffix; for room 42 the low tier ends in
        // "/42_low".
        assertTrue(tiers.data.getLow().getRtmpUrl().endsWith("/" + ROOM + "_low"));
        assertEquals(1, tiers.data.getCdnCount());
    }

    @Test
    public void statusUpdatesReachTheServerAndReportItsCode() {
        registerApp();
        GLRoomSession session = authedSession();
        Result<Void> live = new Result<>();
        session.setLiveStatus(LiveStatus.Living, LiveStopType.Normal, live);
        Result<Void> stream = new Result<>();
        session.setPubStreamState(1, stream);
        Result<Void> recording = new Result<>();
        session.setRecordingTime(1000, 70000, recording);
        Result<Void> play = new Result<>();
        session.addPlayRecord(2000, 3000, play);
        await(() -> live.isDone() && stream.isDone() && recording.isDone() && play.isDone());

        assertEquals(200, live.code);
        assertEquals(200, stream.code);
        assertEquals(200, recording.code);
        assertEquals(200, play.code);
        ReplacementApiServer.Room room = api.getRoom(ROOM);
        assertEquals(LiveStatus.Living.ordinal(), room.liveStatus);
        // The Normal stop type passed with Living is not recorded; the server keeps -1.
        assertEquals(-1, room.stopType);
        assertEquals(1, room.streamState);
        // Index 1 of each stored pair is the second argument: 70000 for the recording time and
        // 3000 for the play record.
        assertEquals(70000, room.recordingTimes.get(0)[1]);
        assertEquals(3000, room.playRecords.get(0)[1]);

        Result<Void> stopped = new Result<>();
        session.setLiveStatus(LiveStatus.Stopped, LiveStopType.Forced, stopped);
        await(stopped::isDone);
        assertEquals(LiveStopType.Forced.ordinal(), room.stopType);
    }

    @Test
    public void requestsWithoutAServerGiveMinus102() throws Exception {
        registerApp();
        GLRoomSession session = authedSession();
        // Port 0 binds a free port. Closing the socket at the end of the try block leaves an
        // address nothing listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            GLConfig.apiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        }
        Result<Void> status = new Result<>();
        session.setPubStreamState(1, status);
        await(status::isDone);
        // A refused connection is reported to the callback as -102.
        assertEquals(-102, status.code);
    }

    @Test
    public void requestBeforeTheRouteIsKnownWaitsForIt() {
        registerApp();
        GLRoomSession session = GLCore.createSession(ROOM, PASSWORD, "host", RoomIdType.TALDELOR);
        // With apiUrl cleared after registration, auth has to wait for the route lookup and then
        // completes normally.
        GLConfig.apiUrl = null;
        Result<AuthToken> auth = new Result<>();
        session.auth(auth);
        await(auth::isDone);
        assertEquals(200, auth.code);
    }

    @Test
    public void failedRouteLookupGivesMinus103() {
        registerApp();
        GLRoomSession session = GLCore.createSession(ROOM, PASSWORD, "host", RoomIdType.TALDELOR);
        GLConfig.apiUrl = null;
        // With the server stopped the route lookup fails, and the waiting request is answered with
        // -103.
        api.stop();
        Result<AuthToken> auth = new Result<>();
        session.auth(auth);
        await(auth::isDone);
        assertEquals(-103, auth.code);
    }
}
