/*
 * Records with GLRecorder into a temp folder and checks its listener calls, the file it names and
 * writes, and that a new preview after stop records again.
 */
package com.taldelor.live.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GLRecorderTest extends PublisherTestBase {

    @Test
    public void recordsToATimeNamedFileWithStatusUpdates() throws Exception {
        File dir = Files.createTempDirectory("recorder").toFile();
        // Listener calls come from other threads while the test reads the list, hence a
        // copy-on-write list.
        final List<String> heard = new CopyOnWriteArrayList<>();
        GLRecorder recorder = new GLRecorder(dir.getPath());
        recorder.setListener(new GLRecorder.Listener() {
            public void onRecorderError(GLRecorder r, int error) { heard.add("error"); }
            public void onRecorderDisconnected(GLRecorder r) { heard.add("disconnected"); }
            public void onRecorderFinished(GLRecorder r) { heard.add("finished"); }
            public void onRecorderConnected(GLRecorder r) { heard.add("connected"); }
            public void onRecorderLowPerformance(GLRecorder r, boolean is) { heard.add("low"); }
            public void onRecorderStatusUpdate(GLRecorder r) { heard.add("status"); }
        });
        final Boolean[] opened = {null};
        recorder.startPreview(new GLVideoView(RuntimeEnvironment.getApplication()), true, (ok, front) -> opened[0] = ok);
        await(() -> opened[0] != null);
        assertTrue(opened[0]);

        recorder.start();
        await(() -> heard.contains("connected"));
        File file = new File(recorder.getRecorderVideoFile());
        assertEquals(dir, file.getParentFile());
        // File names are out_, eight digits, an underscore, six digits and .mp4, placed in the
        // folder given.
        assertTrue(file.getName().matches("out_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(file.exists());
        // At least two status updates are awaited, showing that updates keep coming while
        // recording.
        await(() -> heard.stream().filter("status"::equals).count() >= 2);

        recorder.stop();
        await(() -> heard.contains("finished"));
        // The duration reads 0 once recording has stopped.
        assertTrue(recorder.getRecordDuration() == 0);

        // after stop, a new preview records again
        heard.clear();
        opened[0] = null;
        recorder.startPreview(new GLVideoView(RuntimeEnvironment.getApplication()), true, (ok, front) -> opened[0] = ok);
        await(() -> opened[0] != null);
        recorder.start();
        await(() -> heard.contains("connected"));
        recorder.release();

        // no folder, no file to record to
        assertNull(new GLRecorder().getRecorderVideoFile());
    }
}
