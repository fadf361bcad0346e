/*
 * Stand-in for the APICloud host's utilities: widget paths, density and local images.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    /**
     * widget://a/b is a/b under the widget's folder; fs:// and file:// paths are plain paths; other
     * paths are kept as given.
     */
    public static String makeRealPath(String path, UZWidgetInfo widgetInfo) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("widget://")) {
            return widgetInfo.widgetPath + "/" + path.substring("widget://".length());
        }
        if (path.startsWith("fs://")) {
            return path.substring("fs://".length() - 1);
        }
        if (path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }

    public static int dipToPix(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }

    /** null when the file is missing or not an image. */
    public static Bitmap getLocalImage(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
