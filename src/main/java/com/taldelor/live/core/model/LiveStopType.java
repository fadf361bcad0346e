/*
 * GLRoomPublisher passes Normal with every status change it sends.
 */
package com.taldelor.live.core.model;

/**
 * 停播类型；按序号发送
 */
public enum LiveStopType {
    Normal, Timeout, Forced
}
