/*
 * Groups the addresses of each quality level with a CDN count. GLRoomPublisher publishes only to
 * the original level's upload address, and a missing original level or an empty upload address
 * makes it refuse with -105.
 */
package com.taldelor.live.core.model;

/**
 * 原画与各档画质的地址；服务器没有给出的档位为null
 */
public class VideoQualityUrl {

    private VideoUrl original;
    private VideoUrl high;
    private VideoUrl medium;
    private VideoUrl low;
    private int cdnCount;

    public VideoUrl getOriginal() {
        return original;
    }

    public void setOriginal(VideoUrl original) {
        this.original = original;
    }

    public VideoUrl getHigh() {
        return high;
    }

    public void setHigh(VideoUrl high) {
        this.high = high;
    }

    public VideoUrl getMedium() {
        return medium;
    }

    public void setMedium(VideoUrl medium) {
        this.medium = medium;
    }

    public VideoUrl getLow() {
        return low;
    }

    public void setLow(VideoUrl low) {
        this.low = low;
    }

    public int getCdnCount() {
        return cdnCount;
    }

    public void setCdnCount(int cdnCount) {
        this.cdnCount = cdnCount;
    }
}
