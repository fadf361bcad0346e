/*
 * Callbacks an audio player raises around playback, including each chunk of PCM.
 */
package com.taldelor.live.publisher;

public interface OnAudioPlayerInterface {

    /**音频播放准备就绪*/
    void onStart();

    void onPlayerPCM(byte[] bytes, int offset, int length);

    /**播放音频结束*/
    void onStop();

    void onEndofStream();

    void onComplete();

}
