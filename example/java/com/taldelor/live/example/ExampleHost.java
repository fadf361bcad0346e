package com.taldelor.live.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belberix.giftmodule.GiftModule;
import com.taldelor.live.core.utils.NGBManager;
import com.taldelor.live.publisher.GLRoomPublisher;
import com.taldelor.live.stubs.ReplacementApiServer;
import com.taldelor.live.stubs.ReplacementChatServer;
import com.taldelor.live.stubs.ReplacementRtmpServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apicloud.live.gotye.com.gotyelivecore.TaldelorLiveCore;
import apicloud.live.gotye.com.gotyelivepublisher.TaldelorLivePublisher;

/**
 * Does the APICloud host's part: starts the replacement servers on loopback and points the SDK at
 * them, makes the modules over a UZWebView on an Activity, and runs script lines against them:
 * "Module.method {json}", "wait MS", "shot FILE.png", and "rival {json}" (another publisher of the
 * session's room logs in, as another phone would). Every callback and event is printed as a line.
 */
public class ExampleHost {
    /**
     * Fixed credentials and room for the replacement servers; scripts that log in or make a rival
     * must use the same room and password.
     */
    public static final String APPKEY = "example-appkey";
    public static final String SECRET = "example-secret";
    public static final String COMPANY = "1";
    public static final String ROOM = "1001";
    public static final String PASSWORD = "1234";
    /** the host of rtmp addresses; the edge lookup sends it to the RTMP listener */
    public static final String RTMP_HOST = "live.example";

    public final ReplacementApiServer api = new ReplacementApiServer(APPKEY, SECRET, COMPANY);
    public final ReplacementChatServer chat = new ReplacementChatServer(api);
    public final ReplacementRtmpServer rtmp = new ReplacementRtmpServer();
    public final Activity activity;
    public final UZWebView webView;
    /** every line printed so far */
    public final List<String> lines = new ArrayList<>();

    private final PrintStream out;
    /**
     * Kept in first-use order, so close() cleans modules in the order the script first used them.
     */
    private final Map<String, UZModule> modules = new LinkedHashMap<>();
    /**
     * Keyed by object identity, so each call's context maps to its own name even if two contexts
     * compare equal.
     */
    private final Map<UZModuleContext, String> calls = new IdentityHashMap<>();
    private final List<GLRoomPublisher> rivals = new ArrayList<>();
    /**
     * Index of the next UZCore log item not yet printed; it only grows, so each log line prints
     * once.
     */
    private int logged;

    public ExampleHost(PrintStream out) throws Exception {
        this.out = out;
        api.start();
        api.addRoom(ROOM, PASSWORD);
        chat.start();
        // The listener must be up before its port is read for the edge address below.
        rtmp.start(0);
        api.setChatUrl(chat.getUrl());
        api.setRtmpBase("rtmp://" + RTMP_HOST + "/live");
        api.setEdgeAddress(RTMP_HOST, "127.0.0.1:" + rtmp.getPort());
        // the CDN rewrite asks the edge lookup for this host afresh
        NGBManager.getInstance().init(Collections.singletonList(RTMP_HOST));
        // Set before any module exists, since RouteConfigRequest reads taldelor.routeUrl when it
        // is constructed.
        System.setProperty("taldelor.routeUrl", api.getRouteUrl());
        System.setProperty("taldelor.edgeResolverUrl", api.getEdgeUrl());
        // frames come 16 ms apart as the clock runs, so endless view animations (the castle's
        // stars) step with it instead of all at once
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Built after the frame clock is paused, so the activity's views start on the stepped
        // clock.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(activity, this::onCallback);
        // Prints each view the window gains or loses, e.g. "window + AvatarView".
        webView.getWindow().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                print("window + " + child.getClass().getSimpleName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                print("window - " + child.getClass().getSimpleName());
            }
        });
    }

    /**
     * Creates a module on first use and returns the same instance after that; an unknown name
     * throws IllegalArgumentException.
     */
    public UZModule module(String name) {
        UZModule module = modules.get(name);
        if (module == null) {
            switch (name) {
                case "TaldelorLiveCore": module = new TaldelorLiveCore(webView); break;
                case "TaldelorLivePublisher": module = new TaldelorLivePublisher(webView); break;
                case "GiftModule": module = new GiftModule(webView); break;
                default: throw new IllegalArgumentException("no module " + name);
            }
            modules.put(name, module);
        }
        return module;
    }

    /** Runs one script line; blank lines and lines starting with # are skipped. */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // At most two parts, so JSON with spaces stays whole: "wait 500" gives ["wait", "500"].
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("wait")) {
            // A value that is not a number throws NumberFormatException and ends the script.
            waitFor(Long.parseLong(rest));
        } else if (parts[0].equals("shot")) {
            shot(new File(rest));
        } else if (parts[0].equals("rival")) {
            rival(new JSONObject(rest));
        } else {
            // "TaldelorLiveCore.registerApp" gives module "TaldelorLiveCore" and method
            // "registerApp"; a word with no dot throws StringIndexOutOfBoundsException.
            int dot = parts[0].indexOf('.');
            // A line with no arguments passes an empty object.
            call(parts[0].substring(0, dot), parts[0].substring(dot + 1), new JSONObject(rest.isEmpty() ? "{}" : rest));
        }
        // what the host logs as errors
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UZCore");
        // Prints only the items added since the last line ran.
        for (; logged < logs.size(); logged++) {
            print("log " + logs.get(logged).msg);
        }
    }

    /** Calls jsmethod_METHOD on the module, as the host does for a JavaScript call. */
    public UZModuleContext call(String moduleName, String method, JSONObject args) throws Exception {
        UZModule module = module(moduleName);
        UZModuleContext context = new UZModuleContext(args, webView);
        // Recorded before the call, so a callback fired during invoke already finds its name.
        calls.put(context, moduleName + "." + method);
        // Only public methods are found; a missing one throws NoSuchMethodException, and an
        // exception from the method arrives wrapped in InvocationTargetException.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        return context;
    }

    /** Lets the main looper and its clock run for the time. */
    public void waitFor(long millis) throws InterruptedException {
        // Runs at least one step even for 0 or a negative time.
        long end = System.currentTimeMillis() + millis;
        do {
            // Each step moves the looper clock 10 ms and then sleeps 10 ms so other threads can
            // post their results; when steps run long the looper clock falls behind wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Draws the window into a PNG file. View animations are set aside while it draws, since a draw
     * pass would take over their timing from the looper's; the shot shows the views untransformed.
     */
    public void shot(File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The private field that getAnimation reads; clearing it hides the animation from the
        // draw.
        Field current = View.class.getDeclaredField("mCurrentAnimation");
        current.setAccessible(true);
        Map<View, Object> animations = new IdentityHashMap<>();
        setAside(root, current, animations);
        // views removed while animating linger until a draw pass ends their animation; none runs here
        webView.getWindow().clearDisappearingChildren();
        // A root of zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Puts each animation back on its view once the draw is done.
        for (Map.Entry<View, Object> entry : animations.entrySet()) {
            current.set(entry.getKey(), entry.getValue());
        }
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        print("shot " + file);
    }

    /**
     * Walks the tree depth first, recording each animated view and clearing its animation.
     */
    private static void setAside(View view, Field current, Map<View, Object> animations) throws IllegalAccessException {
        if (view.getAnimation() != null) {
            animations.put(view, view.getAnimation());
            current.set(view, null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAside(((ViewGroup) view).getChildAt(i), current, animations);
            }
        }
    }

    /** Another publisher of the room that the args name logs in. */
    private void rival(JSONObject args) {
        // The args take the same fields as findSession; a missing "force" means false.
        GLRoomPublisher rival = new GLRoomPublisher(TaldelorLiveCore.findSession(args));
        // Kept so close() can release it.
        rivals.add(rival);
        rival.login(args.optBoolean("force"), (code, nothing) -> print("rival login " + code));
    }

    /**
     * A context this host did not create has no name and prints as "null".
     */
    private void onCallback(UZModuleContext context, boolean success, JSONObject ret, JSONObject err, boolean delete) {
        String call = calls.get(context);
        if (call != null && call.endsWith(".addEventListener")) {
            // Listener contexts print every event with the module and event name, e.g. "GiftModule
            // event NAME {...}".
            print(call.substring(0, call.indexOf('.')) + " event " + context.optString("name") + " " + ret);
        } else if (success) {
            print(call + " success " + ret);
        } else {
            print(call + " error " + ret + " " + err);
        }
    }

    /**
     * Synchronized so lines and out keep the same order when prints come from different threads.
     */
    private synchronized void print(String line) {
        lines.add(line);
        out.println(line);
    }

    /**
     * Servers stop last, so module and rival teardown runs while they still answer.
     */
    public void close() throws Exception {
        for (UZModule module : modules.values()) {
            module.cleanModule();
        }
        for (GLRoomPublisher rival : rivals) {
            rival.release();
        }
        chat.stop();
        rtmp.stop();
        api.stop();
    }
}
