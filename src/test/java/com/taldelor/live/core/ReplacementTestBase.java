package com.taldelor.live.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.stubs.ReplacementApiServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacement API server on loopback, points the SDK's address settings at it and
 * clears the SDK's caches, so each test starts from an app that has not registered yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReplacementTestBase {
    protected static final String APPKEY = "test-appkey";
    protected static final String SECRET = "test-secret";
    protected static final String COMPANY = "7";
    protected static final String ROOM = "42";
    protected static final String PASSWORD = "room-pw";

    protected ReplacementApiServer api;

    @Before
    public void startReplacements() throws Exception {
        api = new ReplacementApiServer(APPKEY, SECRET, COMPANY);
        api.start();
        api.addRoom(ROOM, PASSWORD);
        // Set before registerApp so the SDK's address settings point at the stub.
        System.setProperty("taldelor.routeUrl", api.getRouteUrl());
        System.setProperty("taldelor.edgeResolverUrl", api.getEdgeUrl());
        // GLConfig's statics survive between tests and must be reset.
        clearConfig();
        // Set directly so tests that skip registerApp can still fetch the app token.
        GLConfig.appkey = APPKEY;
    }

    /** Clears GLConfig's cached addresses and token, which outlive a test in Robolectric's sandbox. */
    public static void clearConfig() {
        GLConfig.apiUrl = null;
        GLConfig.appToken = null;
        GLConfig.serverUrl = null;
    }

    @After
    public void stopReplacements() {
        api.stop();
    }

    /** registerApp, waiting until the route lookup has answered. */
    protected void registerApp() {
        GLCore.registerApp(RuntimeEnvironment.getApplication(), APPKEY, SECRET, COMPANY);
        // registerApp returns before the route lookup answers.
        await(() -> GLConfig.getApiUrl() != null);
    }

    /** An authenticated session for the test room. */
    protected GLRoomSession authedSession() {
        GLRoomSession session = GLCore.createSession(ROOM, PASSWORD, "host", RoomIdType.TALDELOR);
        Result<AuthToken> auth = new Result<>();
        session.auth(auth);
        await(auth::isDone);
        return session;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main looper, with its clock keeping pace with real time, until the condition
     * holds; fails after ten seconds.
     */
    public static void await(Condition condition) {
        // Ten-second limit.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // idleFor moves the paused main looper's clock 10 ms and runs due tasks; the sleep
                // gives server threads real time, so token lifetimes measured in wall time line up
                // with the looper.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // fail throws an AssertionError, an Error, so it passes through; only exceptions from
            // holds() or sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** Keeps what a GLRoomSession.Callback or GLConfig.Callback was given. */
    public static class Result<T> implements GLRoomSession.Callback<T>, GLConfig.Callback<T> {
        /**
         * volatile because callbacks may run on other threads than the test.
         */
        public volatile int code;
        public volatile T data;
        public volatile int calls;

        public void set(int code, T data) {
            this.code = code;
            this.data = data;
            calls++;
        }

        @Override
        public void onFinish(int code, T data) {
            set(code, data);
        }

        @Override
        public void onCallback(T result, int errorCode) {
            set(errorCode, result);
        }

        public boolean isDone() {
            // Done after the first call, whatever its code.
            return calls > 0;
        }
    }
}
