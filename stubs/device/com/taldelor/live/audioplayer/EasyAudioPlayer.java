/*
 * Stand-in for the SDK's native audio decoder, which can't be had here: it reads PCM WAV files
 * (8 or 16 bit) and feeds their samples, scaled by the volume, at the file's real pace to the
 * OnAudioPlayerInterface it is given.
 */
package com.taldelor.live.audioplayer;

import com.taldelor.live.publisher.OnAudioPlayerInterface;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EasyAudioPlayer {

    private OnAudioPlayerInterface callback;
    private volatile float volume = 1f;
    private byte[] pcm;
    private int byteRate;
    private int blockAlign;
    private int bitsPerSample;
    private volatile int played;
    private Thread thread;
    private volatile boolean closed;

    public void setPlayerCallback(OnAudioPlayerInterface callback) {
        this.callback = callback;
    }

    /**
     * Reads the file's header and samples. The channel, flag and rate arguments are the output
     * format the native decoder resamples to; this one plays the file as it is.
     */
    public boolean open(String path, int channels, int flags, int sampleRate) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(path)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return false;
            }
            in.readInt();
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                return false;
            }
            boolean format = false;
            while (true) {
                in.readFully(id);
                String chunk = new String(id, "US-ASCII");
                int size = Integer.reverseBytes(in.readInt());
                if ("fmt ".equals(chunk)) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    int audioFormat = le16(fmt, 0);
                    byteRate = le16(fmt, 8) | le16(fmt, 10) << 16;
                    blockAlign = le16(fmt, 12);
                    bitsPerSample = le16(fmt, 14);
                    format = audioFormat == 1 && byteRate > 0 && (bitsPerSample == 8 || bitsPerSample == 16);
                } else if ("data".equals(chunk)) {
                    if (!format) {
                        return false;
                    }
                    pcm = new byte[size];
                    in.readFully(pcm);
                    played = 0;
                    return true;
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    /** Starts feeding the samples on a thread of its own; false when nothing is open. */
    public synchronized boolean play() {
        if (pcm == null || thread != null) {
            return false;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                feed();
            }
        }, "EasyAudioPlayer");
        thread.start();
        return true;
    }

    private void feed() {
        OnAudioPlayerInterface out = callback;
        if (out != null) {
            out.onStart();
        }
        int chunk = Math.max(blockAlign, byteRate / 50 / blockAlign * blockAlign);
        long begin = System.currentTimeMillis();
        while (!closed && played < pcm.length) {
            int length = Math.min(chunk, pcm.length - played);
            byte[] samples = scaled(played, length);
            if (out != null) {
                out.onPlayerPCM(samples, 0, length);
            }
            played += length;
            long due = begin + (long) played * 1000 / byteRate;
            long wait = due - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (!closed && out != null) {
            out.onEndofStream();
            out.onComplete();
        }
    }

    private byte[] scaled(int from, int length) {
        byte[] samples = new byte[length];
        float gain = volume;
        if (bitsPerSample == 8) {
            for (int i = 0; i < length; i++) {
                samples[i] = (byte) Math.round(((pcm[from + i] & 0xff) - 128) * gain + 128);
            }
        } else {
            for (int i = 0; i + 1 < length; i += 2) {
                int value = Math.round((short) le16(pcm, from + i) * gain);
                value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                samples[i] = (byte) value;
                samples[i + 1] = (byte) (value >> 8);
            }
        }
        return samples;
    }

    /** Stops playing and forgets the file. */
    public void close() {
        Thread running;
        synchronized (this) {
            closed = true;
            running = thread;
            thread = null;
        }
        if (running != null) {
            running.interrupt();
            try {
                running.join(1000);
            } catch (InterruptedException ignored) {
            }
            OnAudioPlayerInterface out = callback;
            if (out != null) {
                out.onStop();
            }
        }
    }

    /** Milliseconds. */
    public int getDuration() {
        return pcm == null ? 0 : (int) ((long) pcm.length * 1000 / byteRate);
    }

    /** Milliseconds. */
    public int getCurrentPosition() {
        return pcm == null ? 0 : (int) ((long) played * 1000 / byteRate);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
