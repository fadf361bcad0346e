package com.taldelor.live.core.utils;

import static org.junit.Assert.assertEquals;

import com.taldelor.live.core.ReplacementTestBase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class NGBManagerTest extends ReplacementTestBase {

    @Test
    public void cdnUrlComesFromTheEdgeLookupThenFromTheCache() {
        NGBManager manager = NGBManager.getInstance();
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
        assertEquals("http://127.0.0.1:1935/live.example/hls/a.m3u8?wsiphost=ipdb&t=1", http.get());
    }

    @Test
    public void failedLookupKeepsTheOriginalAddress() {
        NGBManager manager = NGBManager.getInstance();
        manager.hostIpMap.clear();
        api.stop();
        AtomicReference<String> url = new AtomicReference<>();
        manager.getCDNUrl("rtmp://nowhere.example/app/s", url::set);
        await(() -> url.get() != null);
        assertEquals("rtmp://nowhere.example/app/s", url.get());
    }
}
