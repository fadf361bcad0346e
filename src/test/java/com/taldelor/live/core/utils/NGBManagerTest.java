/*
 * Tests NGBManager's rewriting of a stream URL to an edge address found by lookup, and its host
 * cache. When the lookup gets no answer or an error answer, the original address must be kept.
 */
package com.taldelor.live.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taldelor.live.core.ReplacementTestBase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NGBManagerTest extends ReplacementTestBase {

    @Test
    public void cdnUrlComesFromTheEdgeLookupThenFromTheCache() {
        NGBManager manager = NGBManager.getInstance();
        // hostIpMap belongs to a singleton that outlives a single test, so it is cleared first.
        manager.hostIpMap.clear();
        api.setEdgeAddress("live.example", "127.0.0.1:1935");

        AtomicReference<String> rtmp = new AtomicReference<>();
        manager.getCDNUrl("rtmp://live.example/app/stream?k=v", rtmp::set);
        await(() -> rtmp.get() != null);
        assertEquals("rtmp://127.0.0.1:1935/app/stream?wsiphost=ipdb&wsHost=live.example&k=v", rtmp.get());
        assertEquals("127.0.0.1:1935", manager.hostIpMap.get("live.example"));

        // answered from the cache, before the call returns
        api.stop();
        AtomicReference<String> http = new AtomicReference<>();
        manager.getCDNUrl("http://live.example/hls/a.m3u8?t=1", http::set);
        // For http the original host moves into the path (/live.example/hls/a.m3u8), and only
        // wsiphost=ipdb goes ahead of t=1.
        assertEquals("http://127.0.0.1:1935/live.example/hls/a.m3u8?wsiphost=ipdb&t=1", http.get());
    }

    @Test
    public void failedLookupKeepsTheOriginalAddress() throws Exception {
        NGBManager manager = NGBManager.getInstance();
        manager.hostIpMap.clear();
        api.stop();
        AtomicReference<String> url = new AtomicReference<>();
        manager.getCDNUrl("rtmp://nowhere.example/app/s", url::set);
        await(() -> url.get() != null);
        // With no answer from the edge lookup, the callback gets the URL unchanged.
        assertEquals("rtmp://nowhere.example/app/s", url.get());

        // an error answer is neither cached nor used
        Response error = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create(null, "Bad Gateway")).build();
        AtomicReference<String> ip = new AtomicReference<>("unset");
        // ip starts as "unset", so null here shows the callback ran and received null for the 502
        // reply.
        new IpFetchCallback(manager, ip::set, "down.example").onResponse(null, error);
        assertNull(ip.get());
        assertFalse(manager.hostIpMap.containsKey("down.example"));
    }
}
