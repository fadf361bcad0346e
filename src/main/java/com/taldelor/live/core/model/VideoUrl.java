/*
 * Holds one quality level's addresses as plain strings. GLRoomPublisher reads only the upload
 * address, which it sets as the publish target; the other three are not read by any class shown
 * here.
 */
package com.taldelor.live.core.model;

/**
 * 一种画质的推流与播放地址
 */
public class VideoUrl {

    private String uploadUrl;
    private String rtmpUrl;
    private String httpUrl;
    private String flvUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getFlvUrl() {
        return flvUrl;
    }

    public void setFlvUrl(String flvUrl) {
        this.flvUrl = flvUrl;
    }
}
