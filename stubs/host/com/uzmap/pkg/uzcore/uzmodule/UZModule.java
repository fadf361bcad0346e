/*
 * Stand-in for the APICloud host's module base class: a module is made over a UZWebView and puts
 * its views into that web view's window.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    /**
     * Adds the view to the window. fixedOn names a frame of the host page and fixed keeps the view
     * from scrolling with it; this window has one frame and does not scroll.
     */
    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn, boolean fixed) {
        webView.getWindow().addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public UZWidgetInfo getWidgetInfo() {
        return webView.getWidgetInfo();
    }

    /** The host calls this when the page that made the module goes away. */
    protected void onClean() {
    }

    public void cleanModule() {
        onClean();
    }
}
