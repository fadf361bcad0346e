/*
 * Stand-in for the APICloud host's description of the running widget: where its files are.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class UZWidgetInfo {

    /** the folder that widget:// paths are under */
    public final String widgetPath;

    public UZWidgetInfo(String widgetPath) {
        this.widgetPath = widgetPath;
    }
}
