/*
 * Stand-in for the APICloud host's call context: the JSON of one call from JavaScript, and the way
 * back for its success and error callbacks.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

public class UZModuleContext {

    private final JSONObject args;
    private final UZWebView webView;

    public UZModuleContext(JSONObject args, UZWebView webView) {
        this.args = args;
        this.webView = webView;
    }

    public Context getContext() {
        return webView.getContext();
    }

    /** "" for a missing key. */
    public String optString(String name) {
        return args.optString(name);
    }

    public String optString(String name, String fallback) {
        return args.has(name) ? args.optString(name) : fallback;
    }

    public JSONObject optJSONObject(String name) {
        return args.optJSONObject(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return args.optBoolean(name, fallback);
    }

    public int optInt(String name) {
        return args.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return args.optInt(name, fallback);
    }

    /** NaN for a missing key. */
    public double optDouble(String name) {
        return args.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return args.optDouble(name, fallback);
    }

    public String makeRealPath(String path) {
        return UZUtility.makeRealPath(path, webView.getWidgetInfo());
    }

    public void success(JSONObject ret, boolean delete) {
        webView.callback(this, true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        webView.callback(this, false, ret, err, delete);
    }
}
