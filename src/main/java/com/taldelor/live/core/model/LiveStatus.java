/*
 * The two live states GLRoomPublisher reports for a room.
 */
package com.taldelor.live.core.model;

/**
 * 直播状态；按序号发送，Stopped 必须为 0
 */
public enum LiveStatus {
    Stopped, Living
}
