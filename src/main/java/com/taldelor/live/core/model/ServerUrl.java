/*
 * Carries the server addresses returned for a room's configuration. GLRoomPublisher reads only the
 * chat address, and a null or empty one makes its login answer -108.
 */
package com.taldelor.live.core.model;

/**
 * 聊天、统计与状态服务器地址
 */
public class ServerUrl {

    private String chatWebServerUrl;
    private String statiWebServer;
    private String statusWebServer;

    public String getChatWebServerUrl() {
        return chatWebServerUrl;
    }

    public void setChatWebServerUrl(String chatWebServerUrl) {
        this.chatWebServerUrl = chatWebServerUrl;
    }

    public String getStatiWebServer() {
        return statiWebServer;
    }

    public void setStatiWebServer(String statiWebServer) {
        this.statiWebServer = statiWebServer;
    }

    public String getStatusWebServer() {
        return statusWebServer;
    }

    public void setStatusWebServer(String statusWebServer) {
        this.statusWebServer = statusWebServer;
    }
}
