package com.taldelor.live.core.utils;

final class RefreshTask implements Runnable {

    private NGBManager manager;

    RefreshTask(NGBManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        for (String url : manager.hostIpMap.keySet()) {
            manager.resolveIp(url, null);
        }
        manager.handler.postDelayed(this, 1000 * 60);
    }
}
