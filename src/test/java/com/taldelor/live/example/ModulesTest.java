/*
 * Drives the publisher and gift modules through ExampleHost, which takes text commands of the form
 * Module.method followed by JSON and records each reply, event and log as a line in host.lines.
 * Tests send commands with run, then check those lines, the current publisher and its preview
 * view, and the views in the host's window. Replies that come later, such as publish events or the
 * end of a gift animation, are awaited by polling host.lines. Publisher commands keep one order:
 * init first, then listeners, then startPreview, because init drops listeners added before it.
 */
package com.taldelor.live.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belberix.giftmodule.effect.CarGiftView;
import com.belberix.giftmodule.view.AvatarView;
import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.ReplacementTestBase;
import com.taldelor.live.publisher.GLPublisher;
import com.taldelor.live.publisher.GLRoomPublisher;
import com.taldelor.live.publisher.GLVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;

import apicloud.live.gotye.com.gotyelivepublisher.TaldelorLivePublisher;

/** The modules as the host calls them, through the example's host. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    /**
     * Prefix of every publisher command and of its reply lines; event lines instead start with the
     * module name followed by the word event.
     */
    private static final String P = "TaldelorLivePublisher.";
    /**
     * Init argument carrying a session: init with it makes a GLRoomPublisher, while init with a
     * url makes a plain publisher.
     */
    private static final String SESSION = "{\"session\": {\"roomId\": \"1001\", \"password\": \"1234\", \"nickName\": \"host\"}}";
    private ExampleHost host;

    @Before
    public void startHost() throws Exception {
        ReplacementTestBase.clearConfig();
        // The host prints to a buffer that nothing reads, so console output is dropped and the
        // tests read host.lines instead.
        host = new ExampleHost(new PrintStream(new ByteArrayOutputStream()));
    }

    @After
    public void stopHost() throws Exception {
        // Closes the host after every test, failed ones included, since JUnit runs After methods
        // either way.
        host.close();
    }

    /**
     * Sends each command in order; assertions that read host.lines straight after a run rely on
     * the reply to a synchronous command being recorded by the time run returns.
     */
    private void run(String... lines) throws Exception {
        for (String line : lines) {
            host.run(line);
        }
    }

    private void awaitLine(String line) throws Exception {
        // Checks for the line first and then waits 20 ms between checks, giving up after 20
        // seconds; a line recorded 70 ms in is found at the check after the fourth wait, near 80
        // ms.
        for (long end = System.currentTimeMillis() + 20000; !host.lines.contains(line); host.waitFor(20)) {
            if (System.currentTimeMillis() > end) {
                // The failure message holds every line seen so far, to show what came instead.
                fail("no line: " + line + " in " + host.lines);
            }
        }
    }

    /**
     * Listeners go between init and startPreview because init drops listeners added before it; the
     * method returns only after the success reply to startPreview, whose result is null.
     */
    private void startPreview(String init, String... listeners) throws Exception {
        run(P + "init " + init);
        run(listeners);
        run(P + "startPreview {\"preview\": \"main\"}");
        awaitLine(P + "startPreview success null");
    }

    private static String listen(String event) {
        // For example, listen("connected") gives TaldelorLivePublisher.addEventListener {"name":
        // "connected"}.
        return P + "addEventListener {\"name\": \"" + event + "\"}";
    }

    private GLVideoView view() {
        // Null once stop has run, as the first test checks.
        return TaldelorLivePublisher.currentPublisher().getPreview();
    }

    @Test
    public void initPreviewPublishAndStop() throws Exception {
        run("TaldelorLiveCore.registerApp {\"appkey\": \"example-appkey\", \"accessSecret\": \"example-secret\", \"companyId\": \"1\"}");
        run(P + "init {}");
        // An init with neither a session nor a url leaves no current publisher.
        assertNull(TaldelorLivePublisher.currentPublisher());
        run(P + "init " + SESSION);
        assertTrue(TaldelorLivePublisher.currentPublisher() instanceof GLRoomPublisher);

        startPreview("{\"url\": \"rtmp://live.example/live/demo\"}", listen("connected"), listen("statusUpdate"));
        // Init with a url replaces the room publisher with a plain one.
        assertFalse(TaldelorLivePublisher.currentPublisher() instanceof GLRoomPublisher);
        // The preview view is placed as the first child of the web view's window.
        assertTrue(host.webView.getWindow().getChildAt(0) instanceof GLVideoView);
        // A second startPreview on a publisher that is already previewing gets an error reply with
        // code -999.
        run(P + "startPreview {\"preview\": \"main\"}");
        awaitLine(P + "startPreview error null {\"code\":-999,\"description\":\"未知错误: -999\"}");

        run(P + "publish {}");
        awaitLine("TaldelorLivePublisher event connected null");
        awaitLine("TaldelorLivePublisher event statusUpdate null");
        // Publishing opens exactly one connection to the host's RTMP listener.
        assertEquals(1, host.rtmp.openConnections());
        run(P + "unpublish {}", P + "stop {}");
        // The 100 ms wait gives the connection time to close before the count is read.
        host.waitFor(100);
        assertEquals(0, host.rtmp.openConnections());
        assertNull(view());
    }

    @Test
    public void cameraTorchMutePresetAndInfo() throws Exception {
        startPreview("{\"url\": \"rtmp://live.example/live/demo\"}");
        GLPublisher publisher = TaldelorLivePublisher.currentPublisher();
        boolean front = publisher.isUsingFrontCamera();
        // All eight commands run before any check, and each getter reply is then looked up in
        // host.lines.
        run(P + "switchCamera {}", P + "setTorchOn {\"on\": true}", P + "getTorchStatus {}",
                P + "setMute {\"mute\": true}", P + "getMuteStatus {}",
                P + "setVideoPreset {\"bps\": 800, \"fps\": 20, \"width\": 540, \"height\": 960}", P + "getVideoPreset {}",
                P + "getInfo {}");
        // switchCamera flips the camera in use, whichever side it started on.
        assertEquals(!front, publisher.isUsingFrontCamera());
        assertTrue(host.lines.contains(P + "getTorchStatus success {\"on\":true}"));
        assertTrue(host.lines.contains(P + "getMuteStatus success {\"mute\":true}"));
        // The preset reply lists width and height before bps and fps, which is not the order used
        // in the setVideoPreset argument.
        assertTrue(host.lines.contains(P + "getVideoPreset success {\"width\":540,\"height\":960,\"bps\":800,\"fps\":20}"));
        // While nothing is published, the info reply holds zero connection time, bitrate and
        // buffer size.
        assertTrue(host.lines.contains(P + "getInfo success {\"connectionTime\":0,\"bps\":0,\"bufferSize\":0}"));
    }

    @Test
    public void filtersSmoothSkinAndFaceDetection() throws Exception {
        startPreview("{\"url\": \"rtmp://live.example/live/demo\"}");
        // setFaceDetectionFilter sets three things on the view: detection on, the face item name,
        // and the filter item taken from beautify.
        run(P + "setFilter {\"filter\": \"smoothSkin\"}", P + "getFilter {}",
                P + "setSmoothSkinFactor {\"factor\": 0.5}", P + "getSmoothSkinFactor {}",
                P + "initFaceDetection {\"externalPath\": \"fu/res\"}",
                P + "setFaceDetectionFilter {\"face\": \"tiara\", \"beautify\": {\"filter\": \"warm\"}}");
        assertTrue(host.lines.contains(P + "getFilter success {\"filter\":\"smoothSkin\"}"));
        assertTrue(host.lines.contains(P + "getSmoothSkinFactor success {\"factor\":0.5}"));
        assertTrue(view().isFaceDetection());
        assertEquals("tiara", view().getFaceItemName());
        assertEquals("warm", view().getFilterItem());

        // no face and no beautify turns detection off
        run(P + "setFaceDetectionFilter {}");
        assertFalse(view().isFaceDetection());
        // Only the eye level is checked; the colorLevel of -1 in the same call does not stop the
        // eye level from being applied.
        run(P + "changeBeautifyParams {\"eyeEnlargingLevel\": 0.5, \"colorLevel\": -1}");
        assertEquals(0.5, view().getEyeEnlargingLevel(), 1e-9);
    }

    @Test
    public void musicPlaysAndAMissingFileFails() throws Exception {
        // before the preview there are no volumes
        run(P + "init {\"url\": \"rtmp://live.example/live/demo\"}", P + "setVolume {\"micVolume\": 0.5}", P + "getVolume {}");
        assertTrue(host.lines.contains(P + "getVolume success null"));
        startPreview("{\"url\": \"rtmp://live.example/live/demo\"}", listen("playerDidStartPlaying"),
                listen("playerDidFinishPlaying"), listen("playerError"));
        // The music file reports a 1000 ms duration, so its start event and the duration and
        // volume replies can be checked at once, while its end has to be awaited.
        run(P + "startPlayMusic {\"path\": \"example/music.wav\", \"musicVolume\": 0.5}",
                P + "getMusicDuration {}", P + "setVolume {\"micVolume\": 0.5, \"musicVolume\": 0.25}", P + "getVolume {}");
        assertTrue(host.lines.contains("TaldelorLivePublisher event playerDidStartPlaying null"));
        assertTrue(host.lines.contains(P + "getMusicDuration success {\"musicDuration\":1000}"));
        assertTrue(host.lines.contains(P + "getVolume success {\"micVolume\":0.5,\"musicVolume\":0.25}"));
        awaitLine("TaldelorLivePublisher event playerDidFinishPlaying null");
        run(P + "getMusicPosition {}", P + "stopPlayMusic {}", P + "startPlayMusic {\"path\": \"example/missing.wav\"}");
        // After the file has finished, the position equals the full 1000 ms duration.
        assertTrue(host.lines.contains(P + "getMusicPosition success {\"musicPosition\":1000}"));
        // A missing file is reported through the playerError event with code 216.
        assertTrue(host.lines.contains("TaldelorLivePublisher event playerError {\"code\":216,\"description\":\"打开歌曲失败\"}"));
    }

    @Test
    public void recordingGivesPathAndDuration() throws Exception {
        startPreview("{\"url\": \"rtmp://live.example/live/demo\"}");
        // A new temp folder gives each run a path that does not exist yet.
        String path = new File(Files.createTempDirectory("rec").toFile(), "x.mp4").getPath();
        run(P + "startRecording {\"path\": \"" + path + "\"}");
        // Records for about 300 ms; the 50 ms wait after finishing lets the finish reply arrive as
        // the last line.
        host.waitFor(300);
        run(P + "finishRecording {}");
        host.waitFor(50);
        String line = host.lines.get(host.lines.size() - 1);
        // JSON replies escape each slash, so the expected prefix does too: /tmp/rec1/x.mp4 becomes
        // \/tmp\/rec1\/x.mp4. Only the prefix is compared because the duration varies from run to
        // run.
        assertTrue(line, line.startsWith(P + "finishRecording success {\"path\":\"" + path.replace("/", "\\/") + "\",\"duration\":"));
        assertTrue(new File(path).exists());
    }

    @Test
    public void roomModeLoginPublishRecordAndForcedLogout() throws Exception {
        run("TaldelorLiveCore.registerApp {\"appkey\": \"example-appkey\", \"accessSecret\": \"example-secret\", \"companyId\": \"1\"}");
        startPreview(SESSION, listen("connected"), listen("forceLogout"));
        run(P + "login {}");
        awaitLine(P + "login success null");
        run(P + "publish {}");
        awaitLine("TaldelorLivePublisher event connected null");

        run(P + "beginRecording {}");
        // Moving GLConfig's clock ahead by the minimum recording length makes the recording long
        // enough for endRecording to submit it, without waiting in real time.
        GLConfig.setCurrentTimeMills(GLConfig.getCurrentTImeMills() + GLRoomPublisher.MIN_RECORDING_MILLIS);
        run(P + "endRecording {}");
        awaitLine(P + "endRecording success null");
        // Exactly one recording start and end pair is stored for the room on the host's api.
        assertEquals(1, host.api.getRoom(ExampleHost.ROOM).recordingTimes.size());

        // rival logs another nickname into the same room and password with force set, which forces
        // this publisher out.
        run("rival {\"roomId\": \"1001\", \"password\": \"1234\", \"nickName\": \"other\", \"force\": true}");
        awaitLine("TaldelorLivePublisher event forceLogout null");
        run(P + "logout {}");
    }

    @Test
    public void eventListenersAndClean() throws Exception {
        run(listen("connected"));
        // init drops the listeners given before it
        startPreview("{\"url\": \"rtmp://live.example/live/demo\"}", listen("connected"), listen("connected"),
                listen("statusUpdate"), P + "removeEventListener {\"name\": \"statusUpdate\"}");
        run(P + "publish {}");
        awaitLine("TaldelorLivePublisher event connected null");
        // The extra 1.5 s lets any further connected lines arrive before they are counted.
        host.waitFor(1500);
        // Two lines, one for each addEventListener made after init: adding the same name twice
        // delivers the event twice, and the listener added before init delivers nothing.
        assertEquals(2, host.lines.stream().filter(l -> l.contains(" event connected")).count());
        // The statusUpdate listener was removed before publishing, so it hears nothing.
        assertFalse(host.lines.stream().anyMatch(l -> l.contains(" event statusUpdate")));

        run(P + "removeAllEventListeners {}", P + "unpublish {}", P + "publish {}");
        host.waitFor(500);
        // The count stays at two: after removeAllEventListeners, the second publish's connected
        // event is not reported.
        assertEquals(2, host.lines.stream().filter(l -> l.contains(" event connected")).count());
        // cleanModule on the module the host holds clears the current publisher.
        host.module("TaldelorLivePublisher").cleanModule();
        assertNull(TaldelorLivePublisher.currentPublisher());
    }

    @Test
    public void giftsShowPlayAndLeaveInTurn() throws Exception {
        ViewGroup window = host.webView.getWindow();
        // Four gifts are sent at once: car plays first, castle waits its turn, plane with queue
        // false is never shown because another gift is playing, and rocket is an unknown type.
        run("GiftModule.showGift {\"type\": \"car\", \"text\": \"Ada sent a car\", \"avatar\": \"example/avatar.png\"}",
                "GiftModule.showGift {\"type\": \"castle\"}",
                "GiftModule.showGift {\"type\": \"plane\", \"queue\": false}",
                "GiftModule.showGift {\"type\": \"rocket\"}");
        assertTrue(host.lines.contains("log unsupported type: rocket"));
        // Only one gift is in the window at a time.
        assertEquals(1, window.getChildCount());
        CarGiftView car = (CarGiftView) window.getChildAt(0);
        // After 3.5 s the car's label and avatar are set, and the checks read them from inside the
        // car view.
        host.waitFor(3500);
        TextView label = find(car, TextView.class);
        assertEquals("Ada sent a car", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertNotNull(find(car, AvatarView.class).getDrawable());

        awaitLine("window - CarGiftView");
        // The queued castle is shown once the car is gone, and then it leaves in its turn.
        assertTrue(host.lines.contains("window + CastleGiftView"));
        awaitLine("window - CastleGiftView");
        assertEquals(0, window.getChildCount());
        // The plane sent with queue false was never added.
        assertFalse(host.lines.contains("window + PlaneScene"));

        // Plane and ship, both queued, play one after the other and leave the window empty.
        run("GiftModule.showGift {\"type\": \"plane\"}", "GiftModule.showGift {\"type\": \"ship\"}");
        awaitLine("window - PlaneScene");
        awaitLine("window - ShipScene");
        assertEquals(0, window.getChildCount());

        // a castle dropped unplayed leaves no timer thread
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        run("GiftModule.showGift {\"type\": \"car\"}", "GiftModule.showGift {\"type\": \"castle\", \"queue\": false}");
        // The check runs right after the commands return, while the car is still playing and the
        // castle has not been queued.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
    }

    /**
     * Depth-first search: returns the view itself if it has the type, otherwise the first match
     * among its children in child order, or null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
