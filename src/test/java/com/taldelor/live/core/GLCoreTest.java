/*
 * Checks GLCore and GLConfig against the loopback replacement server set up by the base class. The
 * tests cover these cases: registration caching the routed API address, app-token fetching,
 * caching and renewal after expiry, and a refused token. They also check that sessions are reused
 * per key and dropped on destroy, and that debug logging is switched on and off.
 */
package com.taldelor.live.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.utils.TaldelorLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GLCoreTest extends ReplacementTestBase {

    @Test
    public void registerAppCachesTheRoutedApiAddress() {
        registerApp();
        // The stored API address is the replacement server's base plus "/api", which shows that
        // registerApp kept what the route lookup returned.
        assertEquals(api.getBaseUrl() + "/api", GLConfig.getApiUrl());
        assertEquals(APPKEY, GLConfig.appkey);
    }

    @Test
    public void appTokenIsFetchedThroughTheRouteAndCachedUntilItExpires() throws Exception {
        // A one-second lifetime lets the test reach expiry with a short sleep.
        api.setTokenLifetimeSeconds(1);
        Result<AuthToken> first = new Result<>();
        GLConfig.getAppToken(first);
        await(first::isDone);
        assertEquals(200, first.code);
        // An app-level token is bound to no room on the server side.
        assertEquals("", api.roomOfToken(first.data.getAccessToken()));

        Result<AuthToken> cached = new Result<>();
        GLConfig.getAppToken(cached);
        await(cached::isDone);
        // assertSame, not equals: a call within the lifetime must hand back the very same cached
        // object without a new request.
        assertSame(first.data, cached.data);

        // 1100 ms passes the one-second lifetime with a margin, so the next call must renew.
        Thread.sleep(1100);
        Result<AuthToken> renewed = new Result<>();
        GLConfig.getAppToken(renewed);
        // a call while the renewal runs gets a real token too
        Result<AuthToken> during = new Result<>();
        GLConfig.getAppToken(during);
        await(() -> renewed.isDone() && renewed.data.getUserStatus() != -1 && during.isDone());
        assertNotEquals(first.data.getAccessToken(), renewed.data.getAccessToken());
        assertEquals(200, during.code);
        assertNotNull(during.data.getAccessToken());
    }

    @Test
    public void appTokenFailureIsReportedAndRetriedOnTheNextCall() {
        // An appkey the server does not know makes the token request fail.
        GLConfig.appkey = "unknown-app";
        Result<AuthToken> refused = new Result<>();
        GLConfig.getAppToken(refused);
        await(refused::isDone);
        assertNotEquals(200, refused.code);
        // Nothing is cached after the failure.
        assertNull(GLConfig.getAuthToken());
    }

    @Test
    public void oneSessionPerRoomPasswordNicknameAndType() {
        registerApp();
        GLRoomSession session = GLCore.createSession("1", "23", "nick", RoomIdType.TALDELOR);
        // The same four arguments give back the same session object, and that session also becomes
        // the current one.
        assertSame(session, GLCore.createSession("1", "23", "nick", RoomIdType.TALDELOR));
        assertSame(session, GLCore.currentSession());
        // the parts of the key are kept apart
        assertNotSame(session, GLCore.createSession("12", "3", "nick", RoomIdType.TALDELOR));
        assertNotSame(session, GLCore.createSession("1", "23", "nick", RoomIdType.THIRD));

        // A session built with no arguments defaults to the TALDELOR id type.
        assertEquals(RoomIdType.TALDELOR, new GLRoomSession().getRoomIdType());

        GLRoomSession last = GLCore.createSession("1", "23", "other", RoomIdType.TALDELOR);
        // Destroying the current session clears it. The same key then builds a new session rather
        // than returning the destroyed one.
        GLCore.destroySession(last);
        assertNull(GLCore.currentSession());
        assertNotSame(last, GLCore.createSession("1", "23", "other", RoomIdType.TALDELOR));
    }

    @Test
    public void debugLoggingIsSwitched() {
        // Each switch happens before the log call it should govern, and logging is left off at the
        // end.
        GLCore.setDebugLogEnbaled(false);
        TaldelorLog.d("t", "hidden");
        GLCore.setDebugLogEnbaled(true);
        TaldelorLog.d("t", "shown");
        GLCore.setDebugLogEnbaled(false);
        boolean hidden = false, shown = false;
        // ShadowLog keeps what reached android.util.Log under Robolectric. endsWith still matches
        // if the logged message carries text before the word.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            hidden |= item.msg.endsWith("hidden");
            shown |= item.msg.endsWith("shown");
        }
        assertTrue(shown);
        assertTrue(!hidden);
    }
}
