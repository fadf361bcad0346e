package com.taldelor.live.core.utils;

import com.taldelor.live.core.socketIO.c.f;
import com.taldelor.live.core.socketIO.c.y;

import java.io.IOException;

final class IpFetchCallback implements f {

    private NGBManager manager;
    private NGBManager.ResolveCallback listener;
    private String ip;
    IpFetchCallback(NGBManager manager, NGBManager.ResolveCallback listener, String ip) {
        this.manager = manager;
        this.listener = listener;
        this.ip = ip;
    }

    @Override
    public final void a(y response) throws IOException {
        String ip = response.g().d().replace("\n", "").replace("\r", "");
        manager.hostIpMap.put(this.ip, ip);
        if (listener != null) {
            listener.onResolved(ip);
        }
    }

    @Override
    public final void a(IOException e) {
        if (listener != null) {
            listener.onResolved(null);
        }
    }
}
