/*
 * Holds one video encoding setting: bitrate in kbps, frame rate, width and height. The object is
 * mutable through its setters, and the two static instances start with the same values. toString
 * formats the four numbers on one line.
 */
package com.taldelor.live.publisher;

import java.util.Locale;

/**
 * 视频参数：码率（kbps）、帧率与画面宽高
 */
public class VideoPreset {

    /**
     * The reference is final but the object is not, so any setter call on this constant changes it
     * for every place that reads it.
     */
    public static final VideoPreset VideoPreset360x640 = new VideoPreset(500, 15, 360, 640);

    /**
     * Shared and changed in place by whoever sets custom values.
     */
    public static final VideoPreset VideoPresetCustom = new VideoPreset(500, 15, 360, 640);

    private int bps;
    private int fps;
    private int videoWidth;
    private int videoHeight;

    public VideoPreset(int bps, int fps, int videoWidth, int videoHeight) {
        this.bps = bps;
        this.fps = fps;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getBps() {
        return bps;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public String toString() {
        // Example: a 360x640 preset at 15 fps and 500 kbps prints "360x640 15fps 500kbps".
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%dx%d %dfps %dkbps", videoWidth, videoHeight, fps, bps);
    }
}
