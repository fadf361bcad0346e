/*
 * Carries the output target and encoding choices as an immutable value. Every field is final and
 * is set once in the constructor. Only the url and the bitrate have getters.
 */
package com.taldelor.live.publisher.config;

/**
 * 编码与输出参数：推流地址或本地文件、画面大小、帧率、码率（bps）与编码选项
 */
public class PublishConfig {

    private final String url;
    private final int width;
    private final int height;
    private final int fps;
    private final int bitrate;
    private final boolean audioEnabled;
    private final boolean x264Enabled;
    private final boolean rotateEnabled;
    private final boolean fdkAacEnabled;
    private final boolean portrait;

    /**
     * No argument is checked here, so a null url or a zero size or rate is stored as given. Per
     * the class comment the bitrate is in bps, while VideoPreset holds kbps.
     */
    public PublishConfig(String url, int width, int height, int fps, int bitrate, boolean audioEnabled,
                         boolean x264Enabled, boolean rotateEnabled, boolean fdkAacEnabled, boolean portrait) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.audioEnabled = audioEnabled;
        this.x264Enabled = x264Enabled;
        this.rotateEnabled = rotateEnabled;
        this.fdkAacEnabled = fdkAacEnabled;
        this.portrait = portrait;
    }

    public String getUrl() {
        return url;
    }

    public int getBitrate() {
        return bitrate;
    }
}
