/*
 * Re-resolves every cached host each minute, passing no listener so only the cache changes. It
 * then reschedules itself on the manager's handler, so the loop continues for as long as the
 * handler's looper runs.
 */
package com.taldelor.live.core.utils;

final class RefreshTask implements Runnable {

    private NGBManager manager;

    RefreshTask(NGBManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        for (String host : manager.hostIpMap.keySet()) {
            manager.resolveIp(host, null);
        }
        manager.handler.postDelayed(this, 1000 * 60);
    }
}
