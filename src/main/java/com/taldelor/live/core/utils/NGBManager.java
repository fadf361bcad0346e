/*
 * Rewrites http and rtmp urls to go through an edge ip, keeping a host-to-ip cache that a
 * repeating task refreshes. getCDNUrl answers at once from the cache, or calls resolveIp, whose
 * reply IpFetchCallback caches before CdnUrlCallback builds the url. The single instance is
 * created when the class loads. Its handler then runs RefreshTask every minute, re-resolving each
 * cached host.
 */
package com.taldelor.live.core.utils;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NGBManager {

    private static final NGBManager instance = new NGBManager();
    /**
     * Keys are hosts. A null value marks a host registered by init but not yet resolved, and
     * getCDNUrl treats it as a cache miss.
     */
    final Map<String, String> hostIpMap = new HashMap<>();
    private final OkHttpClient httpClient;
    final Handler handler;

    private NGBManager() {
        // Two-second connect and read timeouts make a stalled lookup fail quickly, so a waiting
        // listener soon gets the unchanged url.
        httpClient = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS).build();
        // new Handler() binds to the looper of the thread that first loads this class, so that
        // thread needs a looper.
        handler = new Handler();
        handler.postDelayed(new RefreshTask(this), 1000 * 60);
    }

    // Rewrites the url so that it goes to the resolved edge ip and carries the original host
    static String buildCdnUrl(Uri uri, String ip) {
        String cdnUrl;
        if (TextUtils.isEmpty(ip)) {
            cdnUrl = uri.toString();
        } else {
            String scheme = uri.getScheme().toLowerCase();
            // A url without a query adds nothing after the rewrite's own parameters.
            String query = uri.getQuery() == null ? "" : "&" + uri.getQuery();
            switch (scheme) {
                case "http":
                case "https":
                    cdnUrl = String.format("%s://%s/%s%s?wsiphost=ipdb%s", scheme, ip, uri.getHost(), uri.getPath(), query);
                    break;
                case "rtmp":
                case "rtmps":
                    cdnUrl = String.format("%s://%s%s?wsiphost=ipdb&wsHost=%s%s", scheme, ip, uri.getPath(), uri.getHost(), query);
                    break;
                default:
                    // Schemes other than http, https, rtmp and rtmps are returned unchanged.
                    cdnUrl = uri.toString();
                    break;
            }
        }
        return cdnUrl;
    }

    void resolveIp(String host, ResolveCallback callback) {
        // An empty host sends no request, so the callback is never called and a getCDNUrl listener
        // gets no answer.
        if (!TextUtils.isEmpty(host)) {
            // The taldelor.edgeResolverUrl system property points the lookup elsewhere.
            Request request = new Request.Builder().url(System.getProperty("taldelor.edgeResolverUrl", "http://sdkoptedge.chinanetcenter.com"))
                    .header("WS_URL", host + "/")
                    .header("WS_RETIP_NUM", "1")
                    .header("WS_URL_TYPE", "1").build();
            // The call runs asynchronously, and its result arrives on OkHttp's callback thread
            // rather than the handler thread.
            httpClient.newCall(request).enqueue(new IpFetchCallback(this, callback, host));
        }
    }

    public static NGBManager getInstance() {
        return instance;
    }

    public void getCDNUrl(String url, OnGetCDNUrlListener listener) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be empty");
        }
        Uri uri = Uri.parse(url);
        String ip = hostIpMap.get(uri.getHost());
        // A cached ip answers synchronously on the caller's thread. A miss answers later from the
        // lookup callback, with the unchanged url if the lookup fails.
        if (!TextUtils.isEmpty(ip)) {
            if (listener != null) {
                String cdnUrl = buildCdnUrl(uri, ip);
                Log.d("CDN","cdn url: " + cdnUrl);
                listener.onGetCDNUrl(cdnUrl);
            }
        } else {
            resolveIp(uri.getHost(), new CdnUrlCallback(this, listener, uri));
        }
    }

    /**
     * Registers hosts whose ip is resolved by the periodic refresh.
     */
    public void init(List<String> hosts) {
        if (hosts != null) {
            for (String host : hosts) {
                // Each host is stored with a null ip so the next refresh resolves it. A host that
                // already has a cached ip loses it here.
                hostIpMap.put(host, null);
            }
        }
    }

    public interface OnGetCDNUrlListener {
        void onGetCDNUrl(String url);
    }

    interface ResolveCallback {
        void onResolved(String ip);
    }
}
