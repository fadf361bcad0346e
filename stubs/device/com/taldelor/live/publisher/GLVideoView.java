/*
 * Stand-in for the SDK's camera preview view, its GL filters, its audio and video encoders and its
 * RTMP/MP4 output: a camera, a renderer and encoders can't be had here. It is a plain View that
 * sits in a window and holds the settings that are read back; "publishing" opens a real TCP
 * connection to the rtmp:// address, and "recording" creates the file, so connection and file
 * errors are real.
 */
package com.taldelor.live.publisher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taldelor.live.publisher.config.PublishConfig;
import com.taldelor.live.publisher.filter.FilterType;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class GLVideoView extends View implements OnAudioPlayerInterface {

    public interface EncoderListener {
        void onError(GLVideoView view, int what, int extra);

        void onInfo(GLVideoView view, int what, int extra);

        void onConnected(GLVideoView view);
    }

    public interface CameraListener {
        void onCameraOpen(GLVideoView view, boolean isFront, boolean succeed);

        void onCameraOpenFailed(GLVideoView view, boolean isFront, int error);
    }

    public interface TakePictureListener {
        void takePictureOK(String path);

        void takePictureOK(Bitmap bitmap);

        void takePictureError(int errorCode);
    }

    /** what of onError: the output could not be opened, or its connection dropped */
    public static final int ERROR_OUTPUT = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EncoderListener encoderListener;
    private CameraListener cameraListener;
    private AudioPlayerControlInterface audioPlayer;
    private OnAudioPlayerInterface audioPlayerCallback;

    private boolean previewing;
    private boolean usingFrontCamera;
    private boolean torchOn;
    private boolean mute;
    private boolean textureEncode = true;
    private FilterType.Filter filter = FilterType.Filter.Normal;
    private float beautify;
    private boolean faceDetection;
    private String faceItemName;
    private String filterItem;
    private double eyeEnlargingLevel;
    private float micVolume = 1f, songVolume = 1f;

    /** the output being written; null while not recording */
    private volatile Output output;
    private volatile long recordDuration;

    public GLVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setEncoderListener(EncoderListener listener) {
        encoderListener = listener;
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void setTakePictureListener(String dir, TakePictureListener listener) {
    }

    /** Opens the camera; the listener hears of it on the main thread. */
    public void startPreview(final boolean front) {
        usingFrontCamera = front;
        previewing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (previewing && cameraListener != null) {
                    cameraListener.onCameraOpen(GLVideoView.this, usingFrontCamera, true);
                }
            }
        });
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** Opens the output that the config names, on a thread of its own. */
    public void startRecording(PublishConfig config) {
        stopRecording();
        output = new Output(config);
        new Thread(output, "GLVideoView-output").start();
    }

    public void stopRecording() {
        Output current = output;
        output = null;
        if (current != null) {
            recordDuration = System.currentTimeMillis() - current.start;
            current.close();
        }
    }

    /** From the start of the current recording, or the length of the last one. */
    public long getRecordDurationMsec() {
        Output current = output;
        return current != null ? System.currentTimeMillis() - current.start : recordDuration;
    }

    /** The configured bit rate while sending, else 0. */
    public int getTotalKbps() {
        Output current = output;
        return current != null && current.opened != null ? current.config.getBitrate() / 1024 : 0;
    }

    /**
     * One recording: an rtmp:// address gets a TCP connection (port 1935 when none is given) that
     * is watched until it drops; any other address is a file that is created.
     */
    private final class Output implements Runnable {
        final PublishConfig config;
        final long start = System.currentTimeMillis();
        volatile Closeable opened;
        private boolean closed;

        Output(PublishConfig config) {
            this.config = config;
        }

        @Override
        public void run() {
            String url = config.getUrl();
            try {
                if (url.startsWith("rtmp://")) {
                    Uri uri = Uri.parse(url);
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 2000);
                    if (keep(socket)) {
                        socket.getOutputStream().write(3); // the RTMP handshake's version byte
                        connected();
                        InputStream in = socket.getInputStream();
                        while (in.read() >= 0) {
                            // nothing is expected back; this waits for the connection to drop
                        }
                        throw new IOException("connection closed");
                    }
                } else if (keep(new FileOutputStream(new File(url)))) {
                    connected();
                }
            } catch (IOException e) {
                if (output == this) {
                    stopRecording();
                    EncoderListener listener = encoderListener;
                    if (listener != null) {
                        listener.onError(GLVideoView.this, ERROR_OUTPUT, 0);
                    }
                }
            }
        }

        private void connected() {
            EncoderListener listener = encoderListener;
            if (output == this && listener != null) {
                listener.onConnected(GLVideoView.this);
            }
        }

        /** Keeps what was opened, unless this recording was stopped meanwhile. */
        private synchronized boolean keep(Closeable opened) throws IOException {
            if (closed) {
                opened.close();
                return false;
            }
            this.opened = opened;
            return true;
        }

        synchronized void close() {
            closed = true;
            if (opened != null) {
                try {
                    opened.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public int getBufferingSize() {
        return 0;
    }

    public int getPreviewWidth() {
        return getWidth() > 0 ? getWidth() : 360;
    }

    public int getPreviewHeight() {
        return getHeight() > 0 ? getHeight() : 640;
    }

    public void stop() {
        stopRecording();
        previewing = false;
    }

    public void onDestroy() {
        stop();
        encoderListener = null;
        cameraListener = null;
    }

    public void setDisplayMode(int mode) {
    }

    public boolean isTextureEncode() {
        return textureEncode;
    }

    /** Whether the device encodes from the GL texture (filters work only then). */
    public void setTextureEncode(boolean textureEncode) {
        this.textureEncode = textureEncode;
    }

    public void setFilter(FilterType.Filter filter) {
        this.filter = filter;
    }

    public FilterType.Filter getFilter() {
        return filter;
    }

    public boolean isBeautify() {
        return filter == FilterType.Filter.BilateralBlur || filter == FilterType.Filter.BeautyFaceWu;
    }

    public void setBeautify(float value) {
        beautify = value;
    }

    public float getBeautifyValue() {
        return beautify;
    }

    public void setFaceDetection(boolean enable, String item) {
        faceDetection = enable;
        faceItemName = item;
    }

    public boolean isFaceDetection() {
        return faceDetection;
    }

    public void setFaceItemName(String item) {
        faceItemName = item;
    }

    public String getFaceItemName() {
        return faceItemName;
    }

    public void setFilterItem(String item) {
        filterItem = item;
    }

    public String getFilterItem() {
        return filterItem;
    }

    public void setEyeEnlargingLevel(double value) {
        eyeEnlargingLevel = value;
    }

    public double getEyeEnlargingLevel() {
        return eyeEnlargingLevel;
    }

    public void setRedLevel(double value) {
    }

    public void setCheekThinningLevel(double value) {
    }

    public void setFuColorLevel(double value) {
    }

    public void setFuBlurLevel(int level) {
    }

    public boolean supportFrontFacingCam() {
        return true;
    }

    public void switchCamera() {
        usingFrontCamera = !usingFrontCamera;
    }

    public boolean isUsingFrontCamera() {
        return usingFrontCamera;
    }

    public void enableTorch(boolean enable) {
        torchOn = enable;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMicVolume(float volume) {
        micVolume = volume;
    }

    public float getMicVolume() {
        return micVolume;
    }

    /** The music's share of the mix; also the volume of the player given with setAudioPlayer. */
    public void setSongVolume(float volume) {
        songVolume = volume;
        if (audioPlayer != null) {
            audioPlayer.setVolume(volume);
        }
    }

    public float getSongVolume() {
        return songVolume;
    }

    public void setWatermark(Bitmap bmp, int x, int y, int width, int height) {
    }

    public void setText(String text, int x, int y, int size, int color, int angle) {
    }

    public void setAudioPlayer(AudioPlayerControlInterface player) {
        audioPlayer = player;
    }

    public void setAudioPlayerCallback(OnAudioPlayerInterface callback) {
        audioPlayerCallback = callback;
    }

    // OnAudioPlayerInterface: the music is mixed into the stream; each call is passed on.
    @Override
    public void onStart() {
        OnAudioPlayerInterface callback = audioPlayerCallback;
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onPlayerPCM(byte[] bytes, int offset, int length) {
        OnAudioPlayerInterface callback = audioPlayerCallback;
        if (callback != null) {
            callback.onPlayerPCM(bytes, offset, length);
        }
    }

    @Override
    public void onStop() {
        OnAudioPlayerInterface callback = audioPlayerCallback;
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public void onEndofStream() {
        OnAudioPlayerInterface callback = audioPlayerCallback;
        if (callback != null) {
            callback.onEndofStream();
        }
    }

    @Override
    public void onComplete() {
        OnAudioPlayerInterface callback = audioPlayerCallback;
        if (callback != null) {
            callback.onComplete();
        }
    }
}
