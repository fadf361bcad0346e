/*
 * Holds a room's two visitor addresses as plain strings; nothing here checks or parses them.
 */
package com.taldelor.live.core.model;

/**
 * 客户端（观众）访问地址
 */
public class ClientUrl {

    private String educVisitorUrl;
    private String modVisitorShareUrl;

    public String getEducVisitorUrl() {
        return educVisitorUrl;
    }

    public void setEducVisitorUrl(String educVisitorUrl) {
        this.educVisitorUrl = educVisitorUrl;
    }

    public String getModVisitorShareUrl() {
        return modVisitorShareUrl;
    }

    public void setModVisitorShareUrl(String modVisitorShareUrl) {
        this.modVisitorShareUrl = modVisitorShareUrl;
    }
}
