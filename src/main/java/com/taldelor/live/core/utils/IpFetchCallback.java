/*
 * Handles the HTTP reply of an edge-ip lookup. A successful, non-empty body is cached in the
 * manager's host map and handed to the resolve callback, and any failure gives the callback null.
 */
package com.taldelor.live.core.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class IpFetchCallback implements Callback {

    private NGBManager manager;
    private NGBManager.ResolveCallback listener;
    private String host;
    IpFetchCallback(NGBManager manager, NGBManager.ResolveCallback listener, String host) {
        this.manager = manager;
        this.listener = listener;
        this.host = host;
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Line breaks are stripped so that a trailing newline does not end up in the ip.
        String ip = response.body().string().replace("\n", "").replace("\r", "");
        // An error status or an empty body resolves nothing and is not cached.
        if (!response.isSuccessful() || ip.isEmpty()) {
            onFailure(call, null);
            return;
        }
        // A new ip replaces the cached one, while a failed refresh never reaches this put and
        // leaves the old entry in place.
        manager.hostIpMap.put(host, ip);
        if (listener != null) {
            listener.onResolved(ip);
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Network errors and bad replies both deliver null. A null listener, as from the periodic
        // refresh, only updates the cache.
        if (listener != null) {
            listener.onResolved(null);
        }
    }
}
