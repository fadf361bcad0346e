/*
 * Drives one GLVideoView through camera preview and recording to an mp4 file, and reports
 * recording events to a Listener on the main thread. startPreview attaches the camera, encoder and
 * picture listeners to the view and opens the camera. start() stores the audio and encoder flags,
 * and doPublish builds a PublishConfig from the preset and the preview size. Encoder callbacks
 * move the shared state field and post messages that RecorderHandler turns into Listener calls,
 * and onConnected starts a one-second status timer. start() needs a preview set by startPreview
 * first, since doPublish reads it, and stop() ends both recording and preview.
 */
package com.taldelor.live.publisher;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.publisher.config.PublishConfig;
import com.taldelor.live.publisher.filter.FilterType.Filter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GLRecorder {
    /**
     * Message codes handled by RecorderHandler; only MSG_ERROR carries a value, the error code in
     * arg1.
     */
    private static final int MSG_ERROR = 17;
    private static final int MSG_CONNECTED = 18;
    private static final int MSG_DISCONNECTED = 19;
    private static final int MSG_FINISHED = 20;
    private static final int MSG_LOW_PERFORMANCE = 32;
    private static final String LOG_TAG = "GLRecorder";

    /**
     * Recording state: null before the first publish, then set by doPublish, the encoder
     * callbacks, unpublish and stop; isClientIdle decides from it whether start and setVideoPreset
     * may act.
     */
    private State state;
    /**
     * Null while no preview is starting or running; startPreview refuses any call while it is set,
     * and stop or a failed camera open during start clears it.
     */
    private PreviewState previewState;

    private String outputDir;
    private String videoFile;
    private String pictureFile;
    private GLVideoView preview;
    private Handler handler;
    private boolean usingFrontCamera;
    private boolean audioEnabled = true;
    private boolean x264Enabled= false;
    private boolean rotateEnabled = true;
    private boolean fdkAacEnabled= false;
    /**
     * Non-null only between the encoder's onConnected and unpublish.
     */
    private Timer statusTimer;

    /**
     * Defaults to the 360x640 preset and can only be replaced while idle.
     */
    private VideoPreset videoPreset;

    /**
     * Receives the camera-open result once and is then cleared by cameraListener.
     */
    private PreviewCallback previewCallback;

    public String getRecorderVideoFile() {
        return videoFile;
    }

    public String getRecorderPictureFile() {
        return pictureFile;
    }

    public GLRecorder() {
        this(null);
    }

    /**
     * The file name carries a second-resolution timestamp, e.g. "/out_20240101_120000.mp4" under
     * outputDir. Two recorders built in the same second get the same path. Without an outputDir
     * there is no file, and start() refuses.
     */
    public GLRecorder(String outputDir) {
        this.outputDir = outputDir;
        SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String now = simple.format(new Date());
        videoFile = this.outputDir == null ? null : this.outputDir + String.format("/out_%s.mp4", now);
        // Bound to the main looper, so every Listener call, status updates included, runs on the
        // main thread whatever thread posted it.
        handler = new RecorderHandler(Looper.getMainLooper());
        videoPreset =  VideoPreset.VideoPreset360x640;
    }

    /**
     * Bits per second; doPublish overwrites it from the preset, so a preset bps of 800 becomes
     * 800000.
     */
    private int bitrate = 250* 1000;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected Listener getListener() {
        return listener;
    }

    private Listener listener;

    public void setVideoPreset(VideoPreset videoPreset) {
        // While recording is busy (Connecting, Connected, Reconnecting or Error) the call is
        // ignored, so a new preset only takes effect on the next start; a null preset is ignored
        // too.
        if (!isClientIdle()) {
            return;
        }
        if (videoPreset == null) {
            return;
        }
        this.videoPreset = videoPreset;
        LogUtil.info(LOG_TAG,"set videoPreset: "+ this.videoPreset.toString());
    }

    public VideoPreset getVideoPreset() {
        return videoPreset;
    }

    public GLVideoView getPreview() {
        return preview;
    }

    /**
     * Milliseconds as reported by the view; 0 once stop or release has dropped the preview.
     */
    public long getRecordDuration( ) {
        if (preview != null)
            return preview.getRecordDurationMsec();
        else return 0;
    }

    public void startPreview(GLVideoView preview, boolean frontCamera, PreviewCallback cb) {
        LogUtil.info(LOG_TAG, "publisher_op startPreview()");

        // A second startPreview is refused with onCameraOpen(false) and the running preview is
        // left untouched; the refused callback is not stored.
        if (previewState != null) {
            if (cb != null) {
                cb.onCameraOpen(false, frontCamera);
            }
            return;
        }

        if (preview == null) {
            if (cb != null) {
                cb.onCameraOpen(false, frontCamera);
            }
            return;
        }

        // Marked starting before the camera opens; cameraListener later moves it to
        // StartedPreview, or back to null on failure.
        previewState = PreviewState.StartingPreview;
        this.preview = preview;
        this.preview.setEncoderListener(encoderListener);
        this.preview.setCameraListener(this.cameraListener);
        // Listeners are attached before the camera starts so its open result and later encoder
        // events reach this recorder.
        this.preview.setTakePictureListener(outputDir, takePictureListener);
        this.preview.startPreview(frontCamera);
        // Read back from the view rather than copied from the requested frontCamera.
        usingFrontCamera = this.preview.isUsingFrontCamera();
        previewCallback = cb;
    }

    private void sendLowPerformanceMessage() {
        handler.sendEmptyMessage(MSG_LOW_PERFORMANCE);
    }

    /**
     * The state changes at once, while the listener hears of it later when the main looper runs
     * the message.
     */
    private void postDisconnect() {
        state = State.Disconnected;
        handler.sendEmptyMessage(MSG_DISCONNECTED);
    }

    private void postFinished() {
        state = State.Disconnected;
        handler.sendEmptyMessage(MSG_FINISHED);
    }

    /**
     * Error is not idle, so start() refuses until stop() moves the state to Disconnected.
     */
    protected void postError(int error) {
        state = State.Error;

        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.arg1 = error;
        handler.sendMessage(msg);
    }

    protected void postConnect() {
        state = State.Connected;

        handler.sendEmptyMessage(MSG_CONNECTED);
    }

    /**
     * A null state means recording was never started, which counts as idle; so does Disconnected,
     * which stop and encoder errors end in.
     */
    protected boolean isClientIdle() {
        return state == null || state == State.Stopped || state == State.Disconnected;
    }

    private void setState(State state) {
        this.state = state;
    }

    protected State getClientState() {
        return state;
    }

    /**
     * Records with audio on, fdk-aac off, x264 off and rotation on.
     */
    public void start() {
        publish(true, false, false, true);
    }

    private void publish(boolean audio, boolean fdkaac, boolean x264, boolean rotate) {
        LogUtil.info(LOG_TAG, "publisher_op publish()");
        // Without a video file (no outputDir) or while busy, the call only logs; the listener is
        // not told.
        if (TextUtils.isEmpty(videoFile)) {
            LogUtil.error(LOG_TAG,"RecorderVideoFile is empty!");
            return;
        }
        if (!isClientIdle()) {
            LogUtil.warn(LOG_TAG, "already publishing");
            return;
        }
        configurePublisher(audio,fdkaac,x264, rotate);

        doPublish(false);
    }
    private void configurePublisher(boolean audio, boolean fdkaac, boolean x264, boolean rotate) {
        LogUtil.info(LOG_TAG, String.format("publisher_op initPublisher() audio %s, fdk-aac %s, x264 %s, rotate %s", audio ? "ON" : "OFF", fdkaac ? "ON" : "OFF", x264 ? "ON" : "OFF", rotate ? "ON" : "OFF"));

        audioEnabled = audio;
        fdkAacEnabled = fdkaac;
        x264Enabled= x264;
        rotateEnabled = rotate;
    }

    /**
     * Resets the flags to the same defaults start() uses, without starting a recording.
     */
    protected void initPublisher() {
        configurePublisher(true, false, false,true);
    }

    public void setBeautifyValue(double value) {
        // Values outside 0 to 1 are dropped silently; 0.5 is passed on as the float 0.5.
        if (value < 0 || value > 1) {
            return;
        }

        if (preview == null) {
            return;
        }

        preview.setBeautify((float) value);
    }

    public double getBeautifyValue() {
        if (preview != null) {
            return preview.getBeautifyValue();
        }
        return 0;
    }

    public boolean isBeautifyOn() {
        return preview != null && preview.isBeautify();
    }

    public void enableBeautify(boolean enable, boolean bestQuality) {
        // Filters apply only when the view encodes through textures; disabling sets Normal, which
        // also replaces any other active filter such as FaceUnity.
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }

        if (enable) {
            Filter filter = bestQuality ? Filter.BeautyFaceWu : Filter.BilateralBlur;
            preview.setFilter(filter);
        } else {
            preview.setFilter(Filter.Normal);
        }
    }

    /*************************************************Face Unity***************************************************************************************************/

    public void enableFaceDetection(boolean enable,String faceName) {
        // Same texture guard; switching detection off sets the Normal filter, which also removes a
        // beauty filter set by enableBeautify.
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFaceDetection(enable, faceName);
        if(enable){
            preview.setFilter(Filter.FaceUnity);
        }else{
            preview.setFilter(Filter.Normal);
        }
    }
    public void setFaceItemName(String faceName) {
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        // Changes the item only; detection and the filter stay as they are.
        preview.setFaceItemName(faceName);
    }

    public boolean supportFrontFacingCam() {
        if (preview != null) {
            return preview.supportFrontFacingCam();
        }
        return false;
    }

    /**
     * 大眼
     */
    public void setEyeEnlargingLevel(double level){
        // Like the other face setters below, this does nothing without a texture-encoding preview
        // and passes the level on unchecked.
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setEyeEnlargingLevel(level);
    }
    /**
     * 瘦脸
     */
    public void setCheekThinningLevel(double level){
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setCheekThinningLevel(level);
    }

    /**
     * 美型工具颜色调整的level
     */
    public void setFuColorLevel(double level){
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFuColorLevel(level);
    }

    /**
     * 美型工具磨皮的level
     */
    public void setFuBlurLevel(int level){
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFuBlurLevel(level);
    }

    /**
     * 滤镜
     */
    public void setFilterItem(String filterItem){
        if (preview == null || !preview.isTextureEncode()) {
            return;
        }
        preview.setFilterItem(filterItem);
    }

    public void switchCamera() {
        LogUtil.info(LOG_TAG, "publisher_op switchCamera()");
        if (preview != null) {
            preview.switchCamera();
            // Refreshed from the view after the switch so isUsingFrontCamera follows the real
            // camera.
            usingFrontCamera = preview.isUsingFrontCamera();
        }
    }

    protected void doPublish(boolean isPush) {

        // A call while already Connecting does nothing, so a second recording is not started; the
        // state turns Connecting before the encoder starts and Connected when its onConnected
        // arrives.
        if(getClientState() != GLRecorder.State.Connecting){
            state = State.Connecting;

            bitrate = videoPreset.getBps()*1000;

            // A preset of width 360 and height 640 gives portrait true; equal sides give false.
            boolean portrait = videoPreset.getVideoWidth() < videoPreset.getVideoHeight();

            // The encoder size comes from the preview's dimensions, not the preset's; the preset
            // supplies only fps, bitrate and orientation.
            preview.startRecording(new PublishConfig(videoFile, preview.getPreviewWidth(), preview.getPreviewHeight(),
                    videoPreset.getFps(), bitrate, audioEnabled,
                    x264Enabled,rotateEnabled,fdkAacEnabled, portrait));
        }
    }

    protected void unpublish() {
        LogUtil.info(LOG_TAG, "publisher_op unpublish()");
        // Nothing to stop when idle; otherwise the timer stops first so no further status updates
        // are posted, then recording stops and the state ends at Stopped.
        if (isClientIdle()) {
            return;
        }

        stopStatusTimer();
        if (preview != null) {
            preview.stopRecording();
        }

        setState(State.Stopped);
    }

    public void stop() {
        LogUtil.info(LOG_TAG, "publisher_op stop()");
        // Messages still queued from before stop are dropped, while the finish message posted at
        // the end of stop is delivered.
        handler.removeCallbacksAndMessages(null);
        unpublish();
        // Cleared so startPreview can be called again.
        previewState = null;
        if (preview != null) {
            preview.stop();
            preview = null;
        }
        // This leaves state at Disconnected, not Stopped; both count as idle.
        postFinished();
    }

    public void release() {
        // The view is destroyed and dropped first, so the stop() below skips the view's
        // stopRecording and stop and only resets state and posts the finish message.
        if (preview != null) {
            preview.onDestroy();
            preview = null;
        }

        stop();

        setListener(null);
        // After release the handler and every listener are gone, so the recorder is not meant to
        // be reused.
        handler = null;

        preview = null;

        encoderListener = null;
        takePictureListener= null;
        previewCallback = null;
        cameraListener =null;
    }

    public void enableTorch(boolean enable) {
        if (preview != null) {
            preview.enableTorch(enable);
        }
    }

    public boolean isTorchOn() {
        if (preview != null)
            return preview.isTorchOn();
        return false;
    }

    public boolean isUsingFrontCamera() {
        return usingFrontCamera;
    }

    private void startStatusTimer() {
        // Created once per connection; the task runs at once and then every 1000 ms on the Timer's
        // own thread.
        if (statusTimer == null) {
            statusTimer = new Timer();
            statusTimer.schedule(new StatusTimerTask(), 0, 1000);
        }
    }

    private void stopStatusTimer() {
        if (statusTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so it is dropped and
            // startStatusTimer builds a new one next time.
            statusTimer.cancel();
            statusTimer.purge();
            statusTimer = null;
        }
    }

    /**
     * Turns the posted codes into Listener calls on the main thread, reading the listener anew
     * each time because it may be cleared.
     */
    private class RecorderHandler extends Handler {
        public RecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ERROR:
                    if (getListener() != null)
                        getListener().onRecorderError(GLRecorder.this, msg.arg1);
                    break;
                case MSG_CONNECTED:
                    if (getListener() != null)
                        getListener().onRecorderConnected(GLRecorder.this);
                    break;
                case MSG_DISCONNECTED:
                    if (getListener() != null)
                        getListener().onRecorderDisconnected(GLRecorder.this);
                    break;
                case MSG_FINISHED:
                    if (getListener() != null)
                        getListener().onRecorderFinished(GLRecorder.this);
                    break;
                case MSG_LOW_PERFORMANCE:
                    // Acts only while beautify is on: the filter drops to Normal and the listener
                    // hears true; otherwise the message is ignored.
                    if (preview.isBeautify()) {
                        Filter filterType = Filter.Normal;

                        preview.setFilter(filterType);

                        LogUtil.info(LOG_TAG,"degrade filter to: " + filterType.getName());

                        if (getListener() != null)
                            getListener().onRecorderLowPerformance(GLRecorder.this, true);
                    }
                    break;
                default:
                    LogUtil.warn(LOG_TAG, "unknown msg: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Reports the camera-open result to the stored PreviewCallback and tracks previewState.
     */
    private GLVideoView.CameraListener cameraListener = new GLVideoView.CameraListener() {
        @Override
        public void onCameraOpen(GLVideoView glVideoView, boolean frontCamera, boolean success) {
            // The preview is marked started whatever the success flag says, and the callback is
            // told that flag. The callback is one-shot and cleared after use.
            previewState = PreviewState.StartedPreview;
            if (previewCallback != null) {
                previewCallback.onCameraOpen(success, frontCamera);
                previewCallback = null;
            }
        }

        @Override
        public void onCameraOpenFailed(GLVideoView glVideoView, boolean frontCamera, int errorCode) {
            // Only a failure while starting resets previewState, which lets startPreview retry;
            // the callback is kept, so a later open result still reaches it.
            if (previewState == PreviewState.StartingPreview)
                previewState = null;

            if (previewCallback != null) {
                previewCallback.onCameraOpen(false, frontCamera);
            }
        }
    };

    private GLVideoView.TakePictureListener takePictureListener = new GLVideoView.TakePictureListener() {
        @Override
        public void takePictureOK(String path) {
            // Only a saved file path is kept, and getRecorderPictureFile returns the latest one;
            // bitmap and error results are ignored.
            pictureFile = path;
        }

        @Override
        public void takePictureOK(Bitmap bitmap) {}

        @Override
        public void takePictureError(int errorCode) {}
    };


    private GLVideoView.EncoderListener encoderListener = new GLVideoView.EncoderListener() {

        @Override
        public void onError(GLVideoView glVideoView, int what, int extra) {
            LogUtil.error(LOG_TAG, String.format(Locale.US, "Java: GLVideoView.OnError() what %d, extra %d", what, extra));
            // An error only ends an active session: recording stops (state Stopped) and
            // postDisconnect then sets Disconnected and tells the listener; in other states it is
            // only logged.
            if (state == State.Connected || state == State.Reconnecting || state == State.Connecting) {
                unpublish();
                postDisconnect();
            }
        }

        @Override
        public void onInfo(GLVideoView glVideoView, int what, int extra) {
            // Every info event, whatever its codes, is handled as low performance.
            sendLowPerformanceMessage();
        }

        @Override
        public void onConnected(GLVideoView glVideoView) {

            // State becomes Connected before the timer starts, so the first status tick sees a
            // non-Stopped state.
            postConnect();
            startStatusTimer();
        }

    };


    public interface PreviewCallback {
        //回掉函数，用于表明开启是否成功
        void onCameraOpen(boolean success, boolean frontCamera);
    }

    public interface Listener {
        //视频流输出出错误
        void onRecorderError(GLRecorder recorder, int error);

        //视频录制中断
        void onRecorderDisconnected(GLRecorder recorder);
        //视频文件录制完成
        void onRecorderFinished(GLRecorder recorder);

        void onRecorderConnected(GLRecorder recorder);
        //低性能危险
        void onRecorderLowPerformance(GLRecorder recorder, boolean is);

        //录制情况更新
        void onRecorderStatusUpdate(GLRecorder recorder);
    }


    /**
     * Runs on the Timer thread and hands each tick to the main handler; once unpublish sets
     * Stopped, ticks post nothing.
     */
    private class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            if (state != State.Stopped) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getListener() != null)
                            getListener().onRecorderStatusUpdate(GLRecorder.this);
                    }
                });
            }
        }
    }
    /**
     * Only Stopped and Disconnected, besides null, count as idle in isClientIdle.
     */
    enum State {
        Stopped,        //结束
        Connecting,     //连接中
        Connected,      //已连接
        Reconnecting,   //重连中
        Disconnected,   //连接断开
        Error,          //错误状态
    }

    /**
     * Combined with null for no preview, this tracks whether the camera is opening or open.
     */
    enum PreviewState {
        StartingPreview,
        StartedPreview
    }
}
