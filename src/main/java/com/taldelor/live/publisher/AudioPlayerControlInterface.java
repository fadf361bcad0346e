/*
 * Background-music control: start, stop, position against duration, and a readable volume.
 */
package com.taldelor.live.publisher;

/**
 * 背景音乐播放控制，由使用播放器的一方实现
 */
public interface AudioPlayerControlInterface {

    boolean start();

    void stop();

    /** 毫秒 */
    int getDuration();

    /** 毫秒 */
    int getCurrentPosition();

    void setVolume(float volume);

    float getVolume();

    boolean isPlaying();
}
