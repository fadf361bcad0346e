/*
 * Stand-in for the APICloud host's logging helper.
 */
package com.uzmap.pkg.uzcore;

import android.util.Log;

public class UZCoreUtil {

    public static void loge(String message) {
        Log.e("UZCore", message);
    }
}
