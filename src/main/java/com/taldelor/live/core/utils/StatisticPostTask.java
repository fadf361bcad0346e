/*
 * Carries one finished load measurement to the statistic thread, where it builds the load event
 * and sends it through the manager.
 */
package com.taldelor.live.core.utils;

final class StatisticPostTask implements Runnable {

    private StatisticManager statisticManager;
    private String event;
    private long loadTime;
    private String url;

    StatisticPostTask(StatisticManager statisticManager, String event, long loadTime, String url) {
        this.statisticManager = statisticManager;
        this.event = event;
        this.loadTime = loadTime;
        this.url = url;
    }

    @Override
    public final void run() {
        // If buildLoadEvent returns null, send skips it and nothing goes out.
        statisticManager.send(statisticManager.buildLoadEvent(event, loadTime, url));
    }
}
