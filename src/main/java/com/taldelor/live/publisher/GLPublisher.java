/*
 * Turns a GLVideoView camera preview into a live-stream publisher. The caller attaches a view with
 * startPreview, then publish or startRecording starts encoding to the current url; doPublish calls
 * preview.startRecording, so the preview must be attached first. Encoder callbacks update
 * clientState and post messages to a main-looper Handler, which relays them to the Listener. An
 * encoder error stops the session and schedules a reconnect 2000 ms later that runs doPublish
 * again. While connected, a one-second Timer samples the bitrate, and every 60 samples it reports
 * their average to StatisticManager.
 */
package com.taldelor.live.publisher;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.core.utils.NGBManager;
import com.taldelor.live.core.utils.StatisticManager;
import com.taldelor.live.publisher.config.PublishConfig;
import com.taldelor.live.publisher.filter.FilterType;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GLPublisher {
    private static final String TAG = "GLPublisher";
    private String url;
    /**
     * Message codes handled by MessageHandler; because each value is distinct,
     * removeMessages(MSG_RECONNECT) cancels only pending reconnects and no other notifications.
     */
    private static final int MSG_RECONNECT = 16;
    private static final int MSG_ERROR = 17;
    private static final int MSG_CONNECTED = 18;
    private static final int MSG_DISCONNECTED = 19;
    private static final int MSG_LOW_PERFORMANCE = 32;
    private Handler handler;
    private Listener listener;

    private GLVideoView preview;

    private VideoPreset videoPreset;

    // states
    private PreviewState previewState;
    /**
     * A null value means publish was never called and Stopped means it was ended; isClientIdle
     * treats both as idle, and every other state counts as an active session.
     */
    private PublisherState clientState;

    // config
    private int bitrate = 250 * 1000;
    private boolean audioEnabled = true;
    /**
     * Stored by initPublisher and passed into PublishConfig on every doPublish, so reconnects
     * reuse the flags from the last publish call.
     */
    private boolean x264Enabled = false;
    private boolean rotateEnabled = true;
    private boolean fdkAacEnabled = false;

    private boolean mute;
    /**
     * Cached after startPreview and switchCamera; isUsingFrontCamera returns this cache rather
     * than asking the view.
     */
    private boolean usingFrontCamera; // 是否使用前置摄像头

    private GLVideoView.EncoderListener encoderListener = new GLVideoView.EncoderListener() {
        @Override
        public void onError(GLVideoView view, int what, int extra) {
            LogUtil.error(TAG, String.format(Locale.US, "Java: GLVideoView.OnError() what %d, extra %d", what, extra));
            if( clientState == PublisherState.Connected ||
                clientState == PublisherState.Connecting ||
                clientState == PublisherState.Reconnecting) {
                unpublish();
                postError(-102);
                sendDisconnectedMessage();
                postReconnect(false);
            }

            // Runs even when no session was active, closing the publish load-time measurement as a
            // failure.
            connectionTime = mStatisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_PUBLISH, url,false);
        }

        @Override
        public void onInfo(GLVideoView view, int what, int extra) {
            // Any info code, whatever its values, is treated as a low-performance signal.
            sendLowPerformanceMessage();
        }

        @Override
        public void onConnected(GLVideoView view) {
            // Sets Connected before starting the stats timer; startStatsTimer does nothing if a
            // timer already exists, so repeated connects do not stack timers.
            postConnect();
            startStatsTimer();

            connectionTime = mStatisticManager.endLoadTimeStatistic(StatisticManager.LOAD_TYPE_PUBLISH, url,true);
        }
    };
    private PreviewCallback previewCallback;

    private GLVideoView.CameraListener cameraListener = new GLVideoView.CameraListener() {
        @Override
        public void onCameraOpen(GLVideoView view, boolean isFront, boolean succeed) {
            // Marks the preview started whatever succeed says, and drops the callback after its
            // first call so it fires at most once per startPreview.
            previewState = PreviewState.StartedPreview;
            if (previewCallback != null) {
                previewCallback.onCameraOpen(succeed, isFront);
                previewCallback = null;
            }
        }

        @Override
        public void onCameraOpenFailed(GLVideoView view, boolean isFront, int error) {
            // Resetting to null only from StartingPreview lets startPreview be called again after
            // a failed open; the callback is kept, not cleared.
            if(previewState == PreviewState.StartingPreview) {
                previewState = null;
            }
            if (previewCallback != null) {
                previewCallback.onCameraOpen(false, isFront);
            }
        }
    };

    /**
     * Runs on the Timer's own thread once a second. Each run adds one getBps() sample; the
     * listener update is posted to the main-looper handler.
     */
    private class StatsTimerTask extends TimerTask {

        @Override
        public void run() {
            if (clientState == PublisherState.Stopped) {
                return;
            }

            // The check comes before the increment. Starting from 0, the first 60 runs push ticks
            // to 60, and the 61st run reports the 60-sample average: a sum of 30000 gives
            // averageBps 500 with a duration of 60000 ms.
            if (statsTicks == 60) {
                int averageBps = bpsSum / statsTicks;
                mStatisticManager.sendPublisherStatistic(averageBps, getBufferingSize(), statsTicks*1000);
                statsTicks = 0;
                bpsSum = 0;
            }

            statsTicks++;
            bpsSum += getBps();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onPublisherStatusUpdate(GLPublisher.this);
                    }
                }
            });
        }
    }

    protected StatisticManager mStatisticManager = new StatisticManager();
    private Timer statsTimer;
    private int statsTicks;
    private int bpsSum;
    private long connectionTime;
    /**
     * Schedules the first run immediately (delay 0) with a 1000 ms period.
     */
    private void startStatsTimer() {
        if (statsTimer == null) {
            statsTimer = new Timer();
            statsTimer.schedule(new StatsTimerTask(), 0, 1000);
        }
    }
    /**
     * The timer is nulled after cancel because a cancelled Timer cannot take new tasks, so the
     * next startStatsTimer must create a fresh one.
     */
    private void stopStatsTimer() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer.purge();
            statsTimer = null;
        }
    }

    /**
     * With no url, publish only logs an error and returns until setUrl provides one.
     */
    public GLPublisher() {
        this(null);
    }

    public GLPublisher(String url) {
        this.url = url;
        // Bound to the main looper, so every Listener callback from this class arrives on the main
        // thread, even when the trigger comes from encoder or timer threads.
        handler = new MessageHandler(Looper.getMainLooper());
        videoPreset = VideoPreset.VideoPreset360x640; // default 360 * 640
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected Listener getListener() {
        return listener;
    }

    /**
     * Ignored while a session is active and ignored for null; the preset is read again on each
     * doPublish, including reconnects.
     */
    public void setVideoPreset(VideoPreset videoPreset) {
        if (!isClientIdle()) {
            return;
        }

        if (videoPreset != null) {
            this.videoPreset = videoPreset;
            LogUtil.info(TAG, "set videoPreset: " + this.videoPreset.toString());
        }
    }

    public VideoPreset getVideoPreset() {
        return videoPreset;
    }

    public int getBps() {
        return preview != null ? preview.getTotalKbps() : 0;
    }

    public GLVideoView getPreview() {
        return preview;
    }

    public int getBufferingSize() {
        return preview != null ? preview.getBufferingSize() : 0;
    }

    /**
     * connectionTime is a long narrowed to int here.
     */
    public int getConnectionTime() {
        return (int)connectionTime;
    }

    public void setWatermark(Bitmap bmp, int x, int y, int width, int height) {
        if(preview != null) {
            preview.setWatermark(bmp, x, y, width, height);
        }
    }

    public void setText(String text, int x, int y, int size, int color, int angle) {
        if (preview != null) {
            preview.setText(text, x, y, size, color, angle);
        }
    }

    /**
     * Refuses when a preview is already starting or started, or when the view is null, and reports
     * failure to the callback at once. The listeners are attached before the camera starts so its
     * open result comes back to cameraListener.
     */
    public void startPreview(GLVideoView preview, final boolean isFront, final PreviewCallback callback) {
        LogUtil.info(TAG, "publisher_op startPreview()");
        if(previewState != null) {
            if(callback != null) {
                callback.onCameraOpen(false, isFront);
            }
            return;
        }

        if(preview == null) {
            if(callback != null) {
                callback.onCameraOpen(false, isFront);
            }
            return;
        }

        previewState = PreviewState.StartingPreview;

        this.preview = preview;
        this.preview.setEncoderListener(encoderListener);
        this.preview.setCameraListener(cameraListener);
        this.preview.startPreview(isFront);
        usingFrontCamera = this.preview.isUsingFrontCamera();
        previewCallback = callback;
    }

    public long getRecordDuration() {
        return preview != null ? preview.getRecordDurationMsec() : 0;
    }

    /**
     * Replaces url with the record target and goes through the normal publish path with the
     * default flags (audio and rotate on).
     */
    public void startRecording(String recordUrl) {
        this.url = recordUrl;
        publish(true, false, false, true);
    }

    /**
     * Does the same teardown as unpublish: cancel the load statistic, stop the timer, stop
     * encoding, drop reconnects and set Stopped.
     */
    public void finishRecording() {
        LogUtil.info(TAG, "finishRecording()");
        if (!isClientIdle()) {
            mStatisticManager.cancelLoadTimeStatistic(StatisticManager.LOAD_TYPE_PUBLISH, url);
            stopStatsTimer();

            if(preview != null) {
                preview.stopRecording();
            }

            stopReconnect();
            setClientState(PublisherState.Stopped);
        }
    }

    private void sendLowPerformanceMessage() {
        handler.sendEmptyMessage(MSG_LOW_PERFORMANCE);
    }

    private void sendDisconnectedMessage() {
        setClientState(PublisherState.Disconnected);
        handler.sendEmptyMessage(MSG_DISCONNECTED);
    }

    protected void postError(int code) {
        setClientState(PublisherState.Error);
        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.arg1 = code;
        handler.sendMessage(msg);
    }

    protected void postConnect() {
        setClientState(PublisherState.Connected);
        handler.sendEmptyMessage(MSG_CONNECTED);
    }

    /**
     * A delay of 0 when immediately is true, otherwise 2000 ms; the state becomes Reconnecting at
     * once, before the message is handled.
     */
    protected void postReconnect(boolean immediately) {
        setClientState(PublisherState.Reconnecting);
        handler.sendEmptyMessageDelayed(MSG_RECONNECT, immediately ? 0 : 2000);
    }

    protected void stopReconnect() {
        handler.removeMessages(MSG_RECONNECT);
    }

    protected boolean isClientIdle() {
        return clientState == null || clientState == PublisherState.Stopped;
    }

    private void setClientState(PublisherState clientState) {
        this.clientState = clientState;
    }

    protected PublisherState getClientState() {
        return clientState;
    }

    public void publish() {
        publish(true, false, false, true);
    }

    /**
     * Does nothing for an empty url or an active session; otherwise it stores the flags and starts
     * a fresh connection.
     */
    public void publish(boolean audioEnabled, boolean fdkAacEnabled, boolean x264Enabled, boolean rotateEnabled) {
        LogUtil.info(TAG, "publisher_op publish()");
        if (TextUtils.isEmpty(url)) {
            LogUtil.error(TAG, "uploadUrl is empty!");
            return;
        }

        if (!isClientIdle()) {
            LogUtil.warn(TAG, "already publishing");
            return;
        }

        initPublisher(audioEnabled, fdkAacEnabled, x264Enabled, rotateEnabled);
        doPublish(false);
    }

    protected void initPublisher(boolean audioEnabled, boolean fdkAacEnabled, boolean x264Enabled, boolean rotateEnabled) {
        LogUtil.info(TAG, String.format("publisher_op initPublisher() audio %s, fdk-aac %s, x264 %s, rotate %s",
                audioEnabled ? "ON" : "OFF", fdkAacEnabled ? "ON" : "OFF", x264Enabled ? "ON" : "OFF", rotateEnabled ? "ON" : "OFF"));
        this.audioEnabled = audioEnabled;
        this.fdkAacEnabled = fdkAacEnabled;
        this.x264Enabled = x264Enabled;
        this.rotateEnabled = rotateEnabled;
    }

    // use default config
    protected void initPublisher() {
        // default on|off|off|on
        initPublisher(true, false, false, true);
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A reconnect runs only if the session is still active; unpublish and stop set
                // Stopped and remove the message, but this check also covers a message already
                // being handled. The listener hears onPublisherReconnecting before doPublish
                // starts.
                case MSG_RECONNECT:
                    if (!isClientIdle()) {
                        if (getListener() != null) {
                            getListener().onPublisherReconnecting(GLPublisher.this);
                        }
                        doPublish(true);
                    }
                    break;
                case MSG_ERROR:
                    if (getListener() != null) {
                        getListener().onPublisherError(GLPublisher.this, msg.arg1);
                    }
                    break;
                case MSG_CONNECTED:
                    if (getListener() != null) {
                        getListener().onPublisherConnected(GLPublisher.this);
                    }
                    break;
                case MSG_DISCONNECTED:
                    if (getListener() != null) {
                        getListener().onPublisherDisconnected(GLPublisher.this);
                    }
                    break;
                case MSG_LOW_PERFORMANCE: {
                    // Degrades only while beautify is on; after switching to the Normal filter,
                    // later low-performance signals find beautify off and do nothing.
                    if (preview.isBeautify()) {
                        FilterType.Filter normal = FilterType.Filter.Normal;
                        preview.setFilter(normal);
                        LogUtil.info(TAG, "degrade filter to: " + normal.getName());
                        if (getListener() != null) {
                            getListener().onPublisherLowPerformance(GLPublisher.this, true);
                        }
                    }
                    break;
                }
                default:
                    LogUtil.warn(TAG, "unknown msg: " + msg.what);
                    break;
            }
        }
    }

    // 美颜
    public void setBeautifyValue(double value) {
        // Values outside 0 to 1 are dropped silently; accepted values are narrowed to float.
        if (value < 0 || value > 1.0) {
            return;
        }

        if (preview != null) {
            preview.setBeautify((float)value);
        }
    }

    public double getBeautifyValue() {
        return preview != null ? preview.getBeautifyValue() : 0.0;
    }

    public boolean isBeautifyOn() {
        return preview != null && preview.isBeautify();
    }

    /**
     * Filters are changed only in texture-encode mode; enabling picks BeautyFaceWu or
     * BilateralBlur, and disabling sets Normal.
     */
    public void enableBeautify(boolean enable, boolean useWuseBeautify) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }

        if (enable) {
            preview.setFilter(useWuseBeautify ? FilterType.Filter.BeautyFaceWu : FilterType.Filter.BilateralBlur);
        } else {
            preview.setFilter(FilterType.Filter.Normal);
        }
    }

    /**
     * 设置美颜/笑脸检测
     */
    public void enableFaceDetection(boolean enable, String item) {
        // Enabling sets the FaceUnity filter; disabling sets Normal whichever filter was active
        // before.
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFaceDetection(enable,item);
        if (enable) {
            preview.setFilter(FilterType.Filter.FaceUnity);
        } else {
            preview.setFilter(FilterType.Filter.Normal);
        }
    }

    /**
     * 快速切换一个已选择好的美颜/笑脸检测文件
     */
    public void setFaceItemName(String item) {
        // Like the face and filter setters below, this is silently ignored without a preview in
        // texture-encode mode.
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFaceItemName(item);
    }

    /**
     * 是否支持前置摄像头
     */
    public boolean supportFrontFacingCam() {
        return preview != null ? preview.supportFrontFacingCam() : false;
    }

    /**
     * 美眼的增强值
     */
    public void setEyeEnlargingLevel(double value) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setEyeEnlargingLevel(value);
    }

    /**
     * 红润程度
     */
    public void setRedLevel(double value) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setRedLevel(value);
    }

    /**
     * 瘦脸的增强值
     */
    public void setCheekThinningLevel(double value) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setCheekThinningLevel(value);
    }

    /**
     * 美白的亮度值
     */
    public void setFuColorLevel(double value) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFuColorLevel(value);
    }

    /**
     * 磨皮的blurLevel值
     */
    public void setFuBlurLevel(int level) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFuBlurLevel(level);
    }

    /**
     * 滤镜
     */
    public void setFilterItem(String filterName) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFilterItem(filterName);
    }

    // 切换前后置摄像头
    public void switchCamera() {
        LogUtil.info(TAG, "publisher_op switchCamera()");
        if(preview != null) {
            preview.switchCamera();
            usingFrontCamera = preview.isUsingFrontCamera();
        }
    }

    /**
     * The Connecting guard stops a second start while a connection is in progress, and the
     * load-time measurement begins before any network work.
     */
    protected void doPublish(boolean isReconnecting) {
        if (clientState == PublisherState.Connecting) {
            return;
        }

        setClientState(PublisherState.Connecting);

        // 统计功能开启RTMP连接时间
        mStatisticManager.beginLoadTimeStatistic(StatisticManager.LOAD_TYPE_PUBLISH, url);

        bitrate = videoPreset.getBps() * 1024;

        Uri uri = Uri.parse(url);
        // For an rtmp scheme the url is first resolved through NGBManager's CDN lookup, and
        // encoding starts in its callback; any other scheme starts encoding at once with url as
        // given.
        boolean cdn = "rtmp".equals(uri.getScheme());
        if(cdn) {
            NGBManager.getInstance().getCDNUrl(url, new NGBManager.OnGetCDNUrlListener() {
                @Override
                public void onGetCDNUrl(String cdnUrl) {
                    // Starts only if the state is still Connecting, so an unpublish or stop during
                    // the lookup keeps the late result from starting encoding.
                    if (clientState == PublisherState.Connecting) {
                        preview.startRecording(new PublishConfig(cdnUrl,
                                videoPreset.getVideoWidth(), videoPreset.getVideoHeight(), videoPreset.getFps(),
                                bitrate, audioEnabled, x264Enabled, rotateEnabled, fdkAacEnabled,
                                videoPreset.getVideoWidth() < videoPreset.getVideoHeight()));
                    }
                }
            });
        } else {
            // The last PublishConfig argument is true for portrait presets: 360x640 gives 360 <
            // 640, so true.
            preview.startRecording(new PublishConfig(url,
                    videoPreset.getVideoWidth(), videoPreset.getVideoHeight(), videoPreset.getFps(),
                    bitrate, audioEnabled, x264Enabled, rotateEnabled, fdkAacEnabled,
                    videoPreset.getVideoWidth() < videoPreset.getVideoHeight()));
        }
    }

    /**
     * Does nothing when already idle, so repeated calls are harmless; the state is set to Stopped
     * last.
     */
    public void unpublish() {
        LogUtil.info(TAG, "publisher_op unpublish()");
        if (!isClientIdle()) {
            mStatisticManager.cancelLoadTimeStatistic(StatisticManager.LOAD_TYPE_PUBLISH, url);
            stopStatsTimer();

            if(preview != null) {
                preview.stopRecording();
            }

            stopReconnect();
            setClientState(PublisherState.Stopped);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (preview != null) {
            preview.setMute(mute);
        }
    }

    public boolean isMute() {
        return mute;
    }

    public void stop() {
        LogUtil.info(TAG, "publisher_op stop()");
        // Removing every pending message first means no queued connect, error or reconnect
        // notification reaches the listener after stop.
        handler.removeCallbacksAndMessages(null);
        unpublish();
        stopReconnect();
        // Clearing previewState lets a later startPreview attach a view again.
        previewState = null;
        if (preview != null) {
            preview.stop();
            preview = null;
        }
    }

    public void release() {
        // The preview is destroyed and nulled before stop(), so stop finds it null and skips
        // preview.stop().
        if(preview != null) {
            preview.onDestroy();
            preview = null;
        }

        stop();
        setListener(null);
        handler = null;
        preview = null;
        encoderListener = null;
        previewCallback = null;
        cameraListener = null;
    }

    // 闪光灯
    public void enableTorch(boolean enable) {
        if(preview != null) {
            preview.enableTorch(enable);
        }
    }

    public boolean isTorchOn() {
        return preview != null ? preview.isTorchOn() : false;
    }

    // 当前所用摄像头是否为前置
    public boolean isUsingFrontCamera() {
        return usingFrontCamera;
    }

    /**
     * Called once per successful startPreview through cameraListener; the failure paths call it
     * directly.
     */
    public interface PreviewCallback {
        void onCameraOpen(boolean succeed, boolean isFront);
    }

    /**
     * Callbacks are delivered on the main thread through the handler; this class always passes
     * true for isOnePublisher.
     */
    public interface Listener {
        void onPublisherStatusUpdate(GLPublisher publisher);

        void onPublisherConnected(GLPublisher publisher);

        void onPublisherDisconnected(GLPublisher publisher);

        void onPublisherReconnecting(GLPublisher publisher);

        void onPublisherError(GLPublisher publisher, int code);

        void onPublisherLowPerformance(GLPublisher publisher, boolean isOnePublisher);
    }

    /**
     * Active states are every value except Stopped; null, outside the enum, also means idle.
     */
    enum PublisherState {
        Stopped, // 停止
        Connecting, // 连接中
        Connected, // 正在传输数据
        Reconnecting, // 重连中
        Disconnected, // 断开
        Error // 错误
    }

    /**
     * A null previewState means no preview is attached or opening, which is the only state in
     * which startPreview proceeds.
     */
    enum PreviewState {
        StartingPreview, // 正在打开摄像头
        StartedPreview   // 已打开摄像头
    }
}
