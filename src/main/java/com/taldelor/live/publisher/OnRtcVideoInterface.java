/*
 * Callbacks carrying camera frames as bytes or textures, camera parameters, and remote renderer
 * events.
 */
package com.taldelor.live.publisher;

public interface OnRtcVideoInterface {

    void OnPreviewFrame(byte[] data);

    void OnCameraParams(int width, int height, int orientation);

    void OnTextureFrame(int texture, float[] mtx);

    void OnRemoteRendererDraw(int width, int height, float scaleX, float scaleY);

    void onRemoteRendererInit();

}
