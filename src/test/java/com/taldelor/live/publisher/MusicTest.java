package com.taldelor.live.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldelor.live.audioplayer.EasyAudioPlayer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicTest extends PublisherTestBase {

    /** A mono 16-bit 8 kHz WAV of the given length whose samples all hold 1000. */
    static File wav(int millis) throws Exception {
        int samples = 8 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) 1000);
        }
        File file = File.createTempFile("music", ".wav");
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    public void wavPlaysIntoTheCallbackThePreviewWasGiven() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<>();
        final AtomicInteger bytes = new AtomicInteger();
        final ByteArrayOutputStream first = new ByteArrayOutputStream();
        GLVideoView view = newView();
        view.setAudioPlayerCallback(new OnAudioPlayerInterface() {
            public void onStart() { heard.add("start"); }
            public void onPlayerPCM(byte[] pcm, int offset, int length) {
                if (bytes.getAndAdd(length) == 0) {
                    first.write(pcm, offset, 2);
                }
            }
            public void onStop() { heard.add("stop"); }
            public void onEndofStream() { heard.add("end"); }
            public void onComplete() { heard.add("complete"); }
        });

        EasyAudioPlayer player = new EasyAudioPlayer();
        player.setPlayerCallback(view);
        assertTrue(player.open(wav(300).getPath(), 1, 0, 44100));
        assertEquals(300, player.getDuration());
        player.setVolume(0.5f);
        long begin = System.currentTimeMillis();
        assertTrue(player.play());
        await(() -> heard.contains("complete"));
        assertTrue(System.currentTimeMillis() - begin >= 280);
        assertEquals("start", heard.get(0));
        assertEquals(4800, bytes.get());
        assertEquals(500, ByteBuffer.wrap(first.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).getShort());
        assertEquals(300, player.getCurrentPosition());
        player.close();
        assertTrue(heard.contains("stop"));
    }

    @Test
    public void missingOrNonWavFilesFailToOpen() throws Exception {
        EasyAudioPlayer player = new EasyAudioPlayer();
        assertFalse(player.open("/no/such/file.wav", 1, 0, 44100));
        File text = File.createTempFile("music", ".wav");
        Files.write(text.toPath(), "not a wave file at all".getBytes());
        assertFalse(player.open(text.getPath(), 1, 0, 44100));
        assertFalse(player.play());
    }
}
