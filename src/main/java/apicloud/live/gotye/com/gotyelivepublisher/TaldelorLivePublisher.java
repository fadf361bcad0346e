/*
 * Exposes a live-stream publisher SDK to JavaScript running in a web view. Each jsmethod_ entry
 * point reads its arguments from a module context, acts on one static publisher, and replies
 * through sendCallback. init must run first, because nearly every other method calls the static
 * publisher directly. init and onClean both go through clean, which stops music, releases the
 * publisher and drops all listeners. Background music runs in an EasyAudioPlayer wired into the
 * publisher's preview in both directions, with this object serving as the preview's audio control
 * and callback. Publisher and player events reach JavaScript contexts registered per event name in
 * mEventMap, using the same JSON conversion and error texts as direct replies.
 */
package apicloud.live.gotye.com.gotyelivepublisher;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import apicloud.live.gotye.com.gotyelivecore.TaldelorLiveCore;

import com.taldelor.live.audioplayer.EasyAudioPlayer;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.publisher.AudioPlayerControlInterface;
import com.taldelor.live.publisher.GLPublisher;
import com.taldelor.live.publisher.GLRoomPublisher;
import com.taldelor.live.publisher.GLVideoView;
import com.taldelor.live.publisher.OnAudioPlayerInterface;
import com.taldelor.live.publisher.VideoPreset;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装咕泰直播 发布端SDK
 */

public class TaldelorLivePublisher extends UZModule
        implements GLRoomPublisher.Listener, AudioPlayerControlInterface, OnAudioPlayerInterface {

    /**
     * Error codes for background music, raised through onPlayFailed and given text by
     * getErrorDescription. They share that switch with the SDK codes, so any new value must differ
     * from every existing case label.
     */
    private static final int OPEN_FAILED = 216;
    private static final int PLAY_FAILED = 348;

    /**
     * Static, so every instance of this module shares it, and currentPublisher hands out the same
     * object. Any init releases the previous publisher before creating a new one.
     */
    private static GLPublisher singletonPublisher;
    /**
     * Non-null only while a track is open. stopPlayer and stop both close it and reset it to null,
     * and isPlaying, getMusicDuration and getMusicPosition treat null as no music.
     */
    private EasyAudioPlayer mAudioPlayer;
    /**
     * Passed to enableFaceDetection when detection is switched on. It stays null if
     * initFaceDetection was never called.
     */
    private String mFaceDetectionResPath;

    /**
     * Maps an event name to every context that subscribed to it. A context added twice under one
     * name is answered twice per event.
     */
    private Map<String, List<UZModuleContext>> mEventMap = new HashMap<>();

    public TaldelorLivePublisher(UZWebView webView) {
        super(webView);
    }

    /**
     * Returns null before init, after an init given neither session nor url, and after clean.
     */
    public static GLPublisher currentPublisher() {
        return singletonPublisher;
    }

    /**
     * 初始化
     * @param moduleContext {
     *                      session: Object, 租户模式下的房间session
     *                      url: String, sdk模式下的推流地址
     * }
     */
    public void jsmethod_init(UZModuleContext moduleContext) {
        // Releasing first means a repeat init never leaves two publishers alive. It also clears
        // every event listener registered so far, so listeners must be added after init.
        clean();

        JSONObject sessionObject = moduleContext.optJSONObject("session");
        String url = moduleContext.optString("url");
        // The session wins when both arguments are present, and url is then ignored. Room mode
        // wraps the session found by the core module.
        if (sessionObject != null) {
            GLRoomSession session = TaldelorLiveCore.findSession(sessionObject);
            singletonPublisher = new GLRoomPublisher(session);
        } else if (!TextUtils.isEmpty(url)) {
            singletonPublisher = new GLPublisher(url);
        } else {
            // With neither argument, clean has already run, so the publisher stays null and no
            // listener is attached.
            return;
        }

        // This object receives connection, error and logout callbacks and turns them into
        // JavaScript events through dispatchEvent.
        singletonPublisher.setListener(this);
    }


    /**
     * 设置面部 和 美颜滤镜的资源路径
     * @param moduleContext {
     *  externalPath: String, 资源的外部路径，相对路径
     * }
     */
    public void jsmethod_initFaceDetection(UZModuleContext moduleContext) {
        mFaceDetectionResPath = moduleContext.optString("externalPath");
    }

    /**
     * 设置人脸滤镜 和 美颜滤镜
     * @param moduleContext {
     *  face: String, 面部道具的名称。为null 时不开启
     *  beautify: {
     *      filter: String, 美颜滤镜的名称。为null 时不开启
     *  }
     * }
     */
    public void jsmethod_setFaceDetectionFilter(UZModuleContext moduleContext) {
        String face = moduleContext.optString("face");
        JSONObject beautify = moduleContext.optJSONObject("beautify");

        // optString returns an empty string rather than null for a missing key, so an empty face
        // counts as no face.
        if (TextUtils.isEmpty(face) && beautify == null) {
            singletonPublisher.enableFaceDetection(false, null);
        } else {
            // Detection is turned on when either a face name or a beautify object is present. For
            // example, face missing with beautify {filter:"x"} still enables it, with an empty
            // face name.
            singletonPublisher.enableFaceDetection(true, mFaceDetectionResPath);
            singletonPublisher.setFaceItemName(face);

            // Without a beautify object the filter is explicitly cleared, so a call that gives
            // only face removes a filter set earlier.
            if (beautify != null) {
                String filter = beautify.optString("filter");
                singletonPublisher.setFilterItem(filter);
            } else {
                singletonPublisher.setFilterItem(null);
            }
        }
    }

    /**
     * 修改美颜参数，传负数或不传时不修改
     * @param moduleContext {
     *  cheekThinningLevel: double, 瘦脸
     *  eyeEnlargingLevel: double, 大眼
     *  colorLevel: double, 美白
     *  blurLevel: int, 磨皮
     *  redLevel: double, 红润
     * }
     */
    public void jsmethod_changeBeautifyParams(UZModuleContext moduleContext) {
        // Each level defaults to -1 when its key is absent, so only non-negative values are
        // applied, and 0 counts as a real value. For example, {colorLevel:0.3, blurLevel:-2}
        // changes only the color level.
        double cheekThinningLevel = moduleContext.optDouble("cheekThinningLevel", -1);
        if (cheekThinningLevel >= 0.0) {
            singletonPublisher.setCheekThinningLevel(cheekThinningLevel);
        }

        double eyeEnlargingLevel = moduleContext.optDouble("eyeEnlargingLevel", -1);
        if (eyeEnlargingLevel >= 0.0) {
            singletonPublisher.setEyeEnlargingLevel(eyeEnlargingLevel);
        }

        double colorLevel = moduleContext.optDouble("colorLevel", -1);
        if (colorLevel >= 0.0) {
            singletonPublisher.setFuColorLevel(colorLevel);
        }

        int blurLevel = moduleContext.optInt("blurLevel", -1);
        if (blurLevel >= 0) {
            singletonPublisher.setFuBlurLevel(blurLevel);
        }

        double redLevel = moduleContext.optDouble("redLevel", -1);
        if (redLevel >= 0.0) {
            singletonPublisher.setRedLevel(redLevel);
        }
    }

    /**
     * 播放本地音乐, 如果当前已经有音乐播放，会自动停止
     * @param moduleContext {
     *  path: String, 资源本地路径
     * }
     */
    public void jsmethod_startPlayMusic(UZModuleContext moduleContext) {
        String path = moduleContext.optString("path");
        if (!TextUtils.isEmpty(path)) {
            // The script's path is converted with the widget info before it reaches the player.
            path = UZUtility.makeRealPath(path, getWidgetInfo());
            // Volume is applied only after a successful start. startPlayer resets the song volume
            // to 0.5, so a musicVolume passed here overrides that default.
            if (startPlayer(path)) {
                setVolume(moduleContext);

                // Sent only on success. Open and play failures are reported instead as playerError
                // events from startPlayer.
                dispatchEvent("playerDidStartPlaying", null);
            }
        }
    }

    /**
     * 停止播放本地音乐
     * @param moduleContext 无
     */
    public void jsmethod_stopPlayMusic(UZModuleContext moduleContext) {
        // Besides closing the track, this detaches the player and its callback from the preview.
        stopPlayer();
    }

    /**
     * 设置音量大小，也可以在播放音乐 startPlayMusic 中传递 micVolume 和 musicVolume
     * @param moduleContext {
     *  micVolume: double, 麦克风音量
     *  musicVolume: double, 音乐音量
     * }
     */
    public void jsmethod_setVolume(UZModuleContext moduleContext) {
        setVolume(moduleContext);
    }

    /**
     * 获取音量大小
     * @param moduleContext 无
     * @result {
     *  micVolume: double, 麦克风音量
     *  musicVolume: double, 音乐音量
     * }
     */
    public void jsmethod_getVolume(UZModuleContext moduleContext) {
        // With no publisher or preview, the call still succeeds, with null data rather than an
        // error.
        if (singletonPublisher == null || singletonPublisher.getPreview() == null) {
            sendCallback(moduleContext, 200, null, true);
        } else {
            // Both values come from the preview, not from the music player, so they are available
            // even when no track is open.
            double micVolume = singletonPublisher.getPreview().getMicVolume();
            double musicVolume = singletonPublisher.getPreview().getSongVolume();

            JSONObject data = new JSONObject();
            try {
                data.put("micVolume", micVolume);
                data.put("musicVolume", musicVolume);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendCallback(moduleContext, 200, data, true);
        }
    }

    /**
     * 获取音乐总时长, 如果没有音乐在播放，result 为 null
     * @param moduleContext 无
     * @result {
     *  musicDuration: int 总时长
     * }
     */
    public void jsmethod_getMusicDuration(UZModuleContext moduleContext) {
        if (mAudioPlayer == null) {
            sendCallback(moduleContext, 200, null, true);
        } else {
            // Passed on exactly as the player reports it, with no unit conversion.
            int musicDuration = mAudioPlayer.getDuration();

            JSONObject data = new JSONObject();
            try {
                data.put("musicDuration", musicDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendCallback(moduleContext, 200, data, true);
        }
    }

    /**
     * 获取当前播放的位置, 如果没有音乐在播放，result 为 null
     * @param moduleContext 无
     * @result {
     *  musicPosition: int 当前位置
     * }
     */
    public void jsmethod_getMusicPosition(UZModuleContext moduleContext) {
        if (mAudioPlayer == null) {
            sendCallback(moduleContext, 200, null, true);
        } else {
            int musicPosition = mAudioPlayer.getCurrentPosition();

            JSONObject data = new JSONObject();
            try {
                data.put("musicPosition", musicPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendCallback(moduleContext, 200, data, true);
        }
    }

    /**
     * Shared by setVolume and startPlayMusic. A missing or negative value leaves that channel
     * unchanged, and nothing happens before a preview exists. Doubles are narrowed to float.
     */
    private void setVolume(UZModuleContext moduleContext) {
        if (singletonPublisher != null && singletonPublisher.getPreview() != null) {
            double micVolume = moduleContext.optDouble("micVolume", -1);
            double musicVolume = moduleContext.optDouble("musicVolume", -1);

            if (micVolume >= 0) {
                singletonPublisher.getPreview().setMicVolume((float) micVolume);
            }
            if (musicVolume >= 0) {
                singletonPublisher.getPreview().setSongVolume((float) musicVolume);
            }
        }
    }

    /**
     * Returns true only when both open and play succeed. Each failure emits a playerError event
     * carrying its own code.
     */
    private boolean startPlayer(String path) {
        boolean result = false;

        // Closing any earlier track first is how a new startPlayMusic replaces the current music.
        stopPlayer();

        mAudioPlayer = new EasyAudioPlayer();
        // The wiring runs both ways: the player feeds the preview as its callback, and the preview
        // drives playback and reports back through this object's interface methods. It assumes the
        // publisher already has a preview.
        mAudioPlayer.setPlayerCallback(singletonPublisher.getPreview());
        singletonPublisher.getPreview().setAudioPlayer(this);
        singletonPublisher.getPreview().setAudioPlayerCallback(this);

        if (!mAudioPlayer.open(path, 1, 0, 44100)) {
            onPlayFailed(OPEN_FAILED);
        } else if (!mAudioPlayer.play()) {
            onPlayFailed(PLAY_FAILED);
        } else {
            // The song volume is reset to 0.5 on every successful start, whatever it was set to
            // before.
            singletonPublisher.getPreview().setSongVolume(0.5f);

            result = true;
        }

        return result;
    }

    private void onPlayFailed(int retCode) {
        dispatchEvent("playerError", getError(retCode));
    }

    /**
     * Each step checks for null, so this can run when nothing is playing, or before init.
     */
    private void stopPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.close();
            mAudioPlayer = null;
        }

        if (singletonPublisher != null && singletonPublisher.getPreview() != null) {
            // Unhooking both references means the preview no longer calls into this object once
            // music stops.
            singletonPublisher.getPreview().setAudioPlayer(null);
            singletonPublisher.getPreview().setAudioPlayerCallback(null);
        }
    }

    /**
     * 开始录制, 必须先调用初始化，录制才有效
     * @param moduleContext {
     *  path: String 存储地址，本地 mp4 格式文件，传递其他扩展名无效
     * }
     */
    public void jsmethod_startRecording(UZModuleContext moduleContext) {
        final String path = moduleContext.optString("path");
        // Only a path ending exactly in ".mp4" starts recording. The check is case-sensitive, so
        // ".MP4" or a missing path is silently ignored with no reply.
        if (path.endsWith(".mp4")) {
            singletonPublisher.startRecording(path);
        }
    }

    /**
     * 结束录制
     * @param moduleContext 无
     * @result {
     *  path: String 本地文件地址
     *  duration: long 视频长度
     * }
     */
    public void jsmethod_finishRecording(final UZModuleContext moduleContext) {
        // The file path reported back is the publisher's url, not the startRecording argument. If
        // it is empty or does not end in ".mp4", no callback is sent at all.
        final String path = singletonPublisher.getUrl();
        if (!TextUtils.isEmpty(path) && path.endsWith(".mp4")) {
            // The duration is read before finishRecording is called.
            final long duration = singletonPublisher.getRecordDuration();
            singletonPublisher.finishRecording();

            // new Handler() binds to the calling thread's looper, so the reply goes out after
            // finishRecording returns and the current message finishes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("path", path);
                        data.put("duration", duration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendCallback(moduleContext, 200, data, true);
                }
            });
        }
    }

    /**
     * 开始预览
     * @param moduleContext {
     *  preview: String ,必选，摄像头从属的 viewID
     *  position: String, 可选，front \ back
     *  rect: {
     *      x: Integer, 必选，左上角横坐标
     *      y: Integer, 必选，左上角纵坐标
     *      w: Integer, 可选，宽
     *      h: Integer, 可选，高
     *  }
     *  fixed:Boolean, 可选，默认false
     * }
     *
     */
    public void jsmethod_startPreview(final UZModuleContext moduleContext) {
        // The preview id names the parent that insertViewToCurWindow places the camera view into.
        String viewName = moduleContext.optString("preview");
        String position = moduleContext.optString("position", "front");
        JSONObject rect = moduleContext.optJSONObject("rect");
        boolean fixed = moduleContext.optBoolean("fixed", false);

        // Any value other than "front", compared case-insensitively, selects the back camera. For
        // example, "back" or "side" both do.
        final boolean isUseFront = position.equalsIgnoreCase("front");
        final GLVideoView preview = new GLVideoView(moduleContext.getContext());
        preview.setDisplayMode(2);

        // When rect is omitted, the view fills its parent at offset 0,0. When rect is given but w
        // or h is missing, optInt yields 0, which gives a zero-size view.
        int x = 0, y = 0, width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            width = rect.optInt("w");
            height = rect.optInt("h");
        }

        // Margins place the view's top-left corner. For example, rect {x:10,y:20,w:300,h:400}
        // gives a 300x400 view offset by 10,20.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
        layoutParams.setMargins(x, y, 0, 0);
        // The view is inserted before the camera opens and is removed again if opening fails.
        insertViewToCurWindow(preview, layoutParams, viewName, fixed);

        singletonPublisher.startPreview(preview, isUseFront, new GLPublisher.PreviewCallback() {
            @Override
            public void onCameraOpen(boolean success, boolean isFront) {
                if (!success) {
                    removeViewFromCurWindow(preview);
                }
                // Failure answers with -999, which has no case in getErrorDescription and so gets
                // the default unknown-error text.
                sendCallback(moduleContext, success ? 200 : -999, null, true);
            }
        });
    }

    /**
     * 开始推流
     * @param moduleContext 无
     */
    public void jsmethod_publish(UZModuleContext moduleContext) {
        singletonPublisher.publish();
    }

    /**
     * 停止推流
     * @param moduleContext 无
     */
    public void jsmethod_unpublish(UZModuleContext moduleContext) {
        singletonPublisher.unpublish();
    }

    /**
     * 结束预览
     * @param moduleContext 无
     */
    public void jsmethod_stop(UZModuleContext moduleContext) {
        // Music is detached before the publisher stops, while the preview it was hooked into still
        // exists.
        stopPlayer();
        singletonPublisher.stop();
    }

    /**
     * 切换摄像头
     * @param moduleContext 无
     */
    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        singletonPublisher.switchCamera();
    }

    /**
     * 设置是否开启闪光灯
     * @param moduleContext {
     *      on:Boolean, 可选，true开启，false 关闭
     * }
     */
    public void jsmethod_setTorchOn(UZModuleContext moduleContext) {
        // A missing "on" turns the torch off, not leaves it as it was.
        boolean on = moduleContext.optBoolean("on", false);
        singletonPublisher.enableTorch(on);
    }

    /**
     * 获取闪光灯状态
     * @param moduleContext 无
     * @result {
     *      on:Boolean, true开启，false 关闭
     * }
     */
    public void jsmethod_getTorchStatus(UZModuleContext moduleContext) {
        boolean on = singletonPublisher.isTorchOn();

        JSONObject data = new JSONObject();
        try {
            data.put("on", on);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200, data, true);
    }

    /**
     * 设置麦克风是否静音
     * @param moduleContext {
     *      mute:Boolean, 可选，true静音，false 开麦
     * }
     */
    public void jsmethod_setMute(UZModuleContext moduleContext) {
        // A missing "mute" unmutes the microphone.
        boolean mute = moduleContext.optBoolean("mute", false);
        singletonPublisher.setMute(mute);
    }

    /**
     * 获取麦克风静音状态
     * @param moduleContext UZModuleContext 无
     * @result {
     *      mute:Boolean, true静音，false 开麦
     * }
     */
    public void jsmethod_getMuteStatus(UZModuleContext moduleContext) {
        boolean mute = singletonPublisher.isMute();

        JSONObject data = new JSONObject();
        try {
            data.put("mute", mute);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200, data, true);
    }

    /**
     * 设置直播视频参数
     * @param moduleContext {
     *      bps: Integer
     *      fps: Integer
     *      width: Integer
     *      height: Integer
     * }
     */
    public void jsmethod_setVideoPreset(UZModuleContext moduleContext) {
        // The same VideoPresetCustom constant is written on every call, so its values persist
        // between calls. Any missing key sets that field to 0.
        VideoPreset preset = VideoPreset.VideoPresetCustom;
        preset.setBps(moduleContext.optInt("bps"));
        preset.setFps(moduleContext.optInt("fps"));
        preset.setVideoWidth(moduleContext.optInt("width"));
        preset.setVideoHeight(moduleContext.optInt("height"));
        singletonPublisher.setVideoPreset(preset);
    }

    /**
     * 获取当前直播视频参数
     * @param moduleContext 无
     * @result {
     *      bps: Integer
     *      fps: Integer
     *      width: Integer
     *      height: Integer
     * }
     */
    public void jsmethod_getVideoPreset(UZModuleContext moduleContext) {
        VideoPreset preset = singletonPublisher.getVideoPreset();
        // The VideoPreset object goes to sendCallback as is, and convertToJson turns it into
        // width, height, bps and fps.
        sendCallback(moduleContext, 200, preset, true);
    }

    /**
     * 设置滤镜
     * @param moduleContext {
     *      filter: String, normal 默认值，smoothSkin 平滑肌肤
     * }
     */
    public void jsmethod_setFilter(UZModuleContext moduleContext) {
        String filter = moduleContext.optString("filter", "normal");

        // Only "smoothSkin", compared case-insensitively, turns beautify on. Any other value,
        // including an unknown name, turns it off.
        if (filter.equalsIgnoreCase("smoothSkin")) {
            singletonPublisher.enableBeautify(true, true);
        } else {
            singletonPublisher.enableBeautify(false, false);
        }
    }

    /**
     * 获取当前滤镜
     * @param moduleContext 无
     * @result {
     *      filter: String, normal 默认值，smoothSkin 平滑肌肤
     * }
     */
    public void jsmethod_getFilter(UZModuleContext moduleContext) {
        boolean on = singletonPublisher.isBeautifyOn();
        // The name is derived from one flag, so only these two names are ever reported.
        String filter = on ? "smoothSkin" : "normal";

        JSONObject data = new JSONObject();
        try {
            data.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200, data, true);
    }

    /**
     * 设置平滑肌肤因子，仅在平滑肌肤滤镜开启时有效
     * @param moduleContext {
     * factor:Number
     * }
     */
    public void jsmethod_setSmoothSkinFactor(UZModuleContext moduleContext) {
        double factor = moduleContext.optDouble("factor");
        // The factor is dropped when beautify is off. It is not stored for later use.
        if (singletonPublisher.isBeautifyOn()) {
            singletonPublisher.setBeautifyValue(factor);
        }
    }

    /**
     * 获取平滑肌肤因子
     * @param moduleContext 无
     * @result {
     * factor:Number
     * }
     */
    public void jsmethod_getSmoothSkinFactor(UZModuleContext moduleContext) {
        double factor = singletonPublisher.getBeautifyValue();

        JSONObject data = new JSONObject();
        try {
            data.put("factor", factor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200, data, true);
    }

    /**
     * 获取直播信息
     * @param moduleContext 无
     * @result {
     * connectionTime: 连接时长
     * bps: 比特率
     * bufferSize: 缓冲数据大小
     * }
     */
    public void jsmethod_getInfo(UZModuleContext moduleContext) {
        JSONObject data = new JSONObject();
        try {
            data.put("connectionTime", singletonPublisher.getConnectionTime());
            data.put("bps", singletonPublisher.getBps());
            data.put("bufferSize", singletonPublisher.getBufferingSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(moduleContext, 200, data, true);
    }

    /**
     * 租户模式下，主动登录
     * @param moduleContext {
     *      force: Boolean, 是否强制，默认false,
     * }
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        // Works in room mode only. With a url-mode publisher, the JavaScript callback is never
        // answered.
        if (singletonPublisher instanceof GLRoomPublisher) {
            boolean force = moduleContext.optBoolean("force", false);
            ((GLRoomPublisher)singletonPublisher).login(force, new GLRoomPublisher.Callback<Void>() {
                @Override
                public void onCallback(int code, Void data) {
                    // The SDK code is passed straight through. For example, 1011 is answered as an
                    // error carrying its already-logged-in description.
                    sendCallback(moduleContext, code, null, true);
                }
            });
        }
    }

    /**
     * 租户模式下，登出
     * @param moduleContext 无
     */
    public void jsmethod_logout(UZModuleContext moduleContext) {
        if (singletonPublisher instanceof GLRoomPublisher) {
            ((GLRoomPublisher)singletonPublisher).logout();
        }
    }

    /**
     * 租户模式下，开始录制
     * @param moduleContext 无
     */
    public void jsmethod_beginRecording(UZModuleContext moduleContext) {
        if (singletonPublisher instanceof GLRoomPublisher) {
            ((GLRoomPublisher)singletonPublisher).beginRecording();
        }
    }

    /**
     * 租户模式下，停止录制
     * @param moduleContext 无
     */
    public void jsmethod_endRecording(final UZModuleContext moduleContext) {
        if (singletonPublisher instanceof GLRoomPublisher) {
            ((GLRoomPublisher)singletonPublisher).endRecording(new GLRoomPublisher.Callback<Void>() {
                @Override
                public void onCallback(int code, Void data) {
                    // As in login, a non-200 code such as -109 (recording too short) becomes an
                    // error reply with its description.
                    sendCallback(moduleContext, code, null, true);
                }
            });
        }
    }

    /**
     * 添加事件
     * @param moduleContext {
     *  name: String, 事件名称
     * }
     */
    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        // An empty name is ignored. The same name registered from several contexts makes all of
        // them receive the event.
        if (!TextUtils.isEmpty(name)) {
            List<UZModuleContext> callbacks = mEventMap.get(name);

            if (callbacks == null) {
                callbacks = new ArrayList<>();
                mEventMap.put(name, callbacks);
            }

            callbacks.add(moduleContext);
        }
    }

    /**
     * 移除事件
     * @param moduleContext {
     *  name: String, 事件名称
     * }
     */
    public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");

        if (!TextUtils.isEmpty(name)) {
            // Removes every context registered under that name at once. There is no way to remove
            // just one of them.
            mEventMap.remove(name);
        }
    }

    /**
     * 移除所有的事件
     * @param moduleContext 无
     */
    public void jsmethod_removeAllEventListeners(UZModuleContext moduleContext) {
        mEventMap.clear();
    }

    @Override
    protected void onClean() {
        // Host-driven teardown reuses clean, which also releases the static publisher that
        // currentPublisher hands to other code.
        super.onClean();

        clean();
    }

    private void clean() {
        stopPlayer();

        if (singletonPublisher != null) {
            singletonPublisher.release();
            // Reset to null after release, so currentPublisher and the null checks elsewhere see
            // no publisher.
            singletonPublisher = null;
        }

        mEventMap.clear();
    }

    /**
     * 200 is the only success code. Every other code, positive ones like 401 included, goes to
     * error with a code and description object. Data of unsupported types becomes null.
     */
    private static void sendCallback(UZModuleContext moduleContext, int retCode, Object data, boolean deleteFunction) {
        JSONObject jsonObject = convertToJson(data);

        if (retCode == 200) {
            moduleContext.success(jsonObject, deleteFunction);
        } else {
            JSONObject error = getError(retCode);
            moduleContext.error(jsonObject, error, deleteFunction);
        }
    }

    /**
     * Builds a {code, description} object used both for error replies and for the error and
     * playerError events.
     */
    private static JSONObject getError(int retCode) {
        JSONObject error = new JSONObject();

        try {
            error.put("code", retCode);
            error.put("description", getErrorDescription(retCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Codes with no case fall back to the unknown-error text with the number appended. For
     * example, -999 ends in "-999".
     */
    private static String getErrorDescription(int retCode) {
        String description;

        switch (retCode) {
            case 1011: description = "当前已有人登录"; break;
            case 401: description = "无效token"; break;
            case -101: description = "已经有人在直播了"; break;
            case -102: description = "网络连接异常"; break;
            case -103: description = "获取直播状态出错"; break;
            case -105: description = "获取直播URL出错"; break;
            case -106: description = "当前状态不可直播"; break;
            case -107: description = "请先登录再进行直播"; break;
            case -108: description = "获取登录服务器出错"; break;
            case -109: description = "录制时间过短"; break;
            case OPEN_FAILED: description = "打开歌曲失败"; break;
            case PLAY_FAILED: description = "播放歌曲失败"; break;
            default: description = "未知错误: " + retCode;
        }

        return description;
    }

    /**
     * Returns null for null input. A VideoPreset becomes a new object with four fields, a
     * JSONObject is returned as the same instance, and any other type is dropped.
     */
    private static JSONObject convertToJson(Object object) {
        JSONObject jsonObject = null;

        if (object != null) {
            jsonObject = new JSONObject();

            try {
                if (object instanceof VideoPreset) {
                    VideoPreset preset = (VideoPreset) object;

                    jsonObject.put("width", preset.getVideoWidth());
                    jsonObject.put("height", preset.getVideoHeight());
                    jsonObject.put("bps", preset.getBps());
                    jsonObject.put("fps", preset.getFps());
                } else if (object instanceof JSONObject) {
                    jsonObject = (JSONObject) object;
                } else {
                    jsonObject = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    private void dispatchEvent(String name, Object data) {
        // With no subscribers for the name, nothing happens. Passing false keeps each callback
        // alive for later events.
        List<UZModuleContext> callbacks = mEventMap.get(name);
        if (callbacks != null) {
            for (UZModuleContext callback : callbacks) {
                callback.success(convertToJson(data), false);
            }
        }
    }

    // GLRoomPublisher.Listener
    @Override
    public void onPublisherForcelogout(GLPublisher glPublisher) {
        // Each listener callback below maps to one fixed event name. This one emits forceLogout
        // with no data.
        dispatchEvent("forceLogout", null);
    }

    // GLPublisher.Listener
    @Override
    public void onPublisherDisconnected(GLPublisher glPublisher) {
        dispatchEvent("disconnected", null);
    }

    @Override
    public void onPublisherReconnecting(GLPublisher glPublisher) {
        dispatchEvent("reconnecting", null);
    }

    @Override
    public void onPublisherConnected(GLPublisher glPublisher) {
        dispatchEvent("connected", null);
    }

    @Override
    public void onPublisherError(GLPublisher glPublisher, int code) {
        // The error event carries the same {code, description} object that failed calls receive.
        dispatchEvent("error", getError(code));
    }

    @Override
    public void onPublisherStatusUpdate(GLPublisher glPublisher) {
        dispatchEvent("statusUpdate", null);
    }

    @Override
    public void onPublisherLowPerformance(GLPublisher glPublisher, boolean isOnePublisher) {

    }


    // GLRoomPublisher.Listener
    @Override
    public void onPConnectEventAcceptCallback(String message) {

    }

    @Override
    public void onPConnectEventDenyCallback(String message) {

    }

    @Override
    public void onPConnectEventEndCallback() {

    }

    // AudioPlayerControlInterface
    @Override
    public boolean start() {
        // Playback is already started by startPlayer, so this reports success without acting.
        return true;
    }

    @Override
    public void stop() {
        // Closes and clears the player but leaves the preview hooks in place, unlike stopPlayer.
        if (mAudioPlayer != null) {
            mAudioPlayer.close();
            mAudioPlayer = null;
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 when no track is open, matching getCurrentPosition and getVolume below.
        return mAudioPlayer != null ? mAudioPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mAudioPlayer != null ? mAudioPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setVolume(float vol) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(vol);
        }
    }

    @Override
    public float getVolume() {
        return mAudioPlayer != null ? mAudioPlayer.getVolume() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Playing here means a player object exists, not that audio is advancing.
        return mAudioPlayer != null;
    }

    // OnAudioPlayerInterface
    @Override
    public void onStart() {

    }

    @Override
    public void onPlayerPCM(byte[] bytes, int offset, int length) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onComplete() {
        // This is the only player completion signal forwarded to JavaScript.
        dispatchEvent("playerDidFinishPlaying", null);
    }

    @Override
    public void onEndofStream() {
        // End of stream is only logged. No event is dispatched for it.
        Log.e("publisher", "onEndofStream==========");
    }
}
