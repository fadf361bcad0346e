package com.taldelor.live.publisher;

import com.taldelor.live.core.ReplacementTestBase;
import com.taldelor.live.stubs.ReplacementRtmpServer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adds the replacement RTMP listener, reached through the replacement edge lookup, and a
 * GLPublisher.Listener that writes down what it hears.
 */
public abstract class PublisherTestBase extends ReplacementTestBase {

    protected ReplacementRtmpServer rtmp = new ReplacementRtmpServer();
    /**
     * A thread-safe list, since the listener adds to it while await and count read it.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void stopRtmp() throws Exception {
        rtmp.stop();
    }

    /** An rtmp address whose host the edge lookup sends to the listener on the given port. */
    protected String rtmpAddress(int port) {
        // The host name carries the port, so each listener gets its own edge entry.
        String host = "live" + port + ".example";
        api.setEdgeAddress(host, "127.0.0.1:" + port);
        return "rtmp://" + host + "/live/" + ROOM;
    }

    protected GLVideoView newView() {
        return new GLVideoView(RuntimeEnvironment.getApplication());
    }

    /** Starts the preview and waits until the camera is reported open. */
    protected void preview(GLPublisher publisher, GLVideoView view) {
        final Boolean[] opened = {null};
        publisher.startPreview(view, true, (succeed, isBack) -> opened[0] = succeed);
        await(() -> opened[0] != null);
        // Fails here, so a test does not go on to publish without a camera.
        if (!opened[0]) {
            throw new AssertionError("camera not opened");
        }
    }

    protected final GLPublisher.Listener listener = new GLPublisher.Listener() {
        public void onPublisherStatusUpdate(GLPublisher publisher) { events.add("status"); }
        public void onPublisherConnected(GLPublisher publisher) { events.add("connected"); }
        public void onPublisherDisconnected(GLPublisher publisher) { events.add("disconnected"); }
        public void onPublisherReconnecting(GLPublisher publisher) { events.add("reconnecting"); }
        // Errors are written as "error " and the code, e.g. "error -107".
        public void onPublisherError(GLPublisher publisher, int code) { events.add("error " + code); }
        public void onPublisherLowPerformance(GLPublisher publisher, boolean one) { events.add("low"); }
    };

    protected int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }
}
