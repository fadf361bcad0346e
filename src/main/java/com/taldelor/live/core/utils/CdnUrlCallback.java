/*
 * Turns the ip from a lookup into a rewritten url for a getCDNUrl caller whose host had no cached
 * ip.
 */
package com.taldelor.live.core.utils;

import android.net.Uri;
import android.util.Log;

final class CdnUrlCallback implements NGBManager.ResolveCallback {

    private NGBManager manager;
    private NGBManager.OnGetCDNUrlListener listener;
    private Uri uri;

    CdnUrlCallback(NGBManager manager, NGBManager.OnGetCDNUrlListener listener, Uri uri) {
        this.manager = manager;
        this.listener = listener;
        this.uri = uri;
    }

    @Override
    public final void onResolved(String ip) {
        // A failed lookup delivers a null ip, which still reaches the listener, because
        // buildCdnUrl then returns the url unchanged.
        if (listener != null) {
            String cdnUrl = NGBManager.buildCdnUrl(uri, ip);
            Log.d("CDN","cdn url: " + cdnUrl);
            listener.onGetCDNUrl(cdnUrl);
        }
    }
}
