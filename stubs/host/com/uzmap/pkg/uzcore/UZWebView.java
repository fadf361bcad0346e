/*
 * Stand-in for the APICloud host engine's web view, which can't be had here: it stands over an
 * Activity whose window the modules add views to, and hands every callback the modules send to
 * the host that created it.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;

import org.json.JSONObject;

public class UZWebView {

    /** What the host does with a module's callbacks. */
    public interface Host {
        void onCallback(UZModuleContext context, boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final Activity activity;
    private final FrameLayout window;
    private final Host host;

    public UZWebView(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
        window = new FrameLayout(activity);
        activity.setContentView(window);
        UZResourcesIDFinder.init(activity.getApplicationContext());
    }

    public Activity getContext() {
        return activity;
    }

    /** The window's root, where modules' views go. */
    public FrameLayout getWindow() {
        return window;
    }

    /** The widget's files are in the app's files folder. */
    public UZWidgetInfo getWidgetInfo() {
        return new UZWidgetInfo(activity.getFilesDir().getPath());
    }

    public void callback(UZModuleContext context, boolean success, JSONObject ret, JSONObject err, boolean delete) {
        host.onCallback(context, success, ret, err, delete);
    }
}
