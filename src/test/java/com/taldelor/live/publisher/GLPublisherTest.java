/*
 * Tests GLPublisher on its own against the test RTMP listener of PublisherTestBase, whose
 * publisher listener turns each callback into a string in events, such as "connected" or "error
 * -102", that await and count look for. Covers publishing to a url, reconnecting while the RTMP
 * listener is down or drops the stream, settings passed on to the GLVideoView, and local recording
 * to a file. Each test starts a preview before publishing or recording and releases the publisher
 * at its end.
 */
package com.taldelor.live.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.publisher.filter.FilterType;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

public class GLPublisherTest extends PublisherTestBase {

    @Test
    public void urlModePublishesThroughTheCdnRewrite() throws Exception {
        // Port 0 lets the RTMP listener take a free port, and rtmpAddress then points a made-up
        // host at it.
        rtmp.start(0);
        GLPublisher publisher = new GLPublisher(rtmpAddress(rtmp.getPort()));
        publisher.setListener(listener);
        GLVideoView view = newView();
        preview(publisher, view);
        final Boolean[] again = {null};
        // A second startPreview on a publisher that is already previewing fails; the callback has
        // already run when startPreview returns, because the flag is read straight after.
        publisher.startPreview(newView(), true, (succeed, isBack) -> again[0] = succeed);
        assertFalse(again[0]);

        publisher.publish();
        await(() -> events.contains("connected"));
        // Exactly one connection is accepted.
        assertEquals(1, rtmp.accepted.get());
        await(() -> count("status") >= 2);
        // After two status updates the publisher reports 500 as its bitrate; after unpublish the
        // bitrate falls back to 0.
        assertEquals(500, publisher.getBps());

        publisher.unpublish();
        await(() -> rtmp.openConnections() == 0);
        assertEquals(0, publisher.getBps());
        publisher.stop();
        // stop drops the preview and ends the view's previewing; release comes after it.
        assertNull(publisher.getPreview());
        assertFalse(view.isPreviewing());
        publisher.release();
    }

    @Test
    public void publishReconnectsEveryTwoSecondsUntilItConnects() throws Exception {
        // The port is taken and freed at once, so nothing listens on it when publish starts and
        // the first attempt fails.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        GLPublisher publisher = new GLPublisher(rtmpAddress(port));
        publisher.setListener(listener);
        preview(publisher, newView());
        publisher.publish();
        await(() -> events.contains("reconnecting"));
        // The failure comes in this order: error -102, then disconnected, then reconnecting; a
        // second reconnecting shows that retrying goes on.
        assertEquals("error -102", events.get(0));
        assertEquals("disconnected", events.get(1));
        assertEquals("reconnecting", events.get(2));
        await(() -> count("reconnecting") == 2);

        // Starting the RTMP listener on that same port lets the next retry connect.
        rtmp.start(port);
        await(() -> events.contains("connected"));
        assertEquals(1, rtmp.accepted.get());

        // a connection that drops is reported and tried again
        events.clear();
        rtmp.dropConnections();
        await(() -> events.contains("connected"));
        // a status update from the dropped stream may come first
        assertEquals("error -102", events.stream().filter(e -> !e.equals("status")).findFirst().get());
        assertTrue(events.contains("reconnecting"));

        publisher.unpublish();
        events.clear();
        // The sleep runs past the two-second retry interval after unpublish, and no reconnecting
        // event may appear.
        Thread.sleep(2100);
        await(() -> true);
        assertFalse(events.contains("reconnecting"));
        publisher.release();
    }

    @Test
    public void settingsReachThePreview() throws Exception {
        rtmp.start(0);
        GLPublisher publisher = new GLPublisher(rtmpAddress(rtmp.getPort()));
        GLVideoView view = newView();
        preview(publisher, view);

        VideoPreset preset = new VideoPreset(800, 20, 540, 960);
        publisher.setVideoPreset(preset);
        assertSame(preset, publisher.getVideoPreset());
        publisher.setListener(listener);
        publisher.publish();
        await(() -> events.contains("connected"));
        // A preset set while publishing is not taken: the old preset stays, and so does its
        // bitrate of 800.
        publisher.setVideoPreset(VideoPreset.VideoPreset360x640);
        assertSame(preset, publisher.getVideoPreset());
        assertEquals(800, publisher.getBps());
        publisher.unpublish();

        publisher.setBeautifyValue(0.4);
        // 1.5 is not taken, and 0.4 remains.
        publisher.setBeautifyValue(1.5);
        assertEquals(0.4, publisher.getBeautifyValue(), 1e-6);
        publisher.enableBeautify(true, false);
        // Beautify with false as the second argument selects the bilateral blur filter.
        assertEquals(FilterType.Filter.BilateralBlur, view.getFilter());
        publisher.enableBeautify(true, true);
        assertTrue(publisher.isBeautifyOn());
        publisher.enableFaceDetection(true, "tiara.bundle");
        // Face detection switches the view to the FaceUnity filter with the given item.
        assertEquals(FilterType.Filter.FaceUnity, view.getFilter());
        assertEquals("tiara.bundle", view.getFaceItemName());
        publisher.setFaceItemName("mask.bundle");
        publisher.setFilterItem("warm");
        publisher.setEyeEnlargingLevel(0.7);
        assertEquals("mask.bundle", view.getFaceItemName());
        assertEquals("warm", view.getFilterItem());
        assertEquals(0.7, view.getEyeEnlargingLevel(), 1e-9);
        publisher.enableFaceDetection(false, null);
        // Turning detection off returns the view to the normal filter.
        assertEquals(FilterType.Filter.Normal, view.getFilter());
        assertFalse(view.isFaceDetection());

        // without texture encoding, filters and face settings are left alone
        view.setTextureEncode(false);
        publisher.enableBeautify(true, true);
        publisher.enableFaceDetection(true, "x");
        publisher.setEyeEnlargingLevel(0.1);
        assertEquals(FilterType.Filter.Normal, view.getFilter());
        // The eye level of 0.7 set earlier remains.
        assertEquals(0.7, view.getEyeEnlargingLevel(), 1e-9);
        publisher.release();
    }

    @Test
    public void localRecordingWritesTheFileAndCountsItsDuration() throws Exception {
        File file = new File(Files.createTempDirectory("rec").toFile(), "x.mp4");
        // With no url the publisher records locally, and the start of recording is reported as
        // connected through the same listener.
        GLPublisher publisher = new GLPublisher();
        publisher.setListener(listener);
        preview(publisher, newView());
        publisher.startRecording(file.getPath());
        await(() -> events.contains("connected"));
        Thread.sleep(150);
        // The duration counts from the start of recording, so it covers at least the 150 ms slept.
        assertTrue(publisher.getRecordDuration() >= 150);
        publisher.finishRecording();
        assertTrue(file.exists());

        // a file that can't be made is an error
        events.clear();
        // The parent path runs through x.mp4, which is a file, so the folder cannot be made and
        // error -102 is reported.
        publisher.startRecording(new File(file, "no/such/dir.mp4").getPath());
        await(() -> events.contains("error -102"));
        publisher.release();
    }
}
