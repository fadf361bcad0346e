/*
 * Stand-in for the APICloud host's resource lookup: names to ids through the app's resources.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    private static Context context;

    static void init(Context appContext) {
        context = appContext;
    }

    /** 0 when the app has no mipmap of that name. */
    public static int getResMipmapID(String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /** 0 when the app has no drawable of that name. */
    public static int getResDrawableID(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
