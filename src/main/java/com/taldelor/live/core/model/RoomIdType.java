/*
 * TaldelorLiveCore.findSession picks THIRD only for "THIRD", ignoring case.
 */
package com.taldelor.live.core.model;

/**
 * 房间ID类型：平台自己的房间，或第三方系统的房间
 */
public enum RoomIdType {
    TALDELOR, THIRD
}
