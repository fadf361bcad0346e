/*
 * Plain holder for three integer fields of a live session, which LiveContextResponse fills from
 * the entity's recordingStatus, playUserCount and stopType keys; each stays 0 until set.
 */
package com.taldelor.live.core.model;

public class LiveContext {

    private int recordingStatus;
    private int playUserCount;
    private int stopType;

    public int getPlayUserCount() {
        return playUserCount;
    }

    public int getRecordingStatus() {
        return recordingStatus;
    }

    public int getStopType() {
        return stopType;
    }

    public void setPlayUserCount(int playUserCount) {
        this.playUserCount = playUserCount;
    }

    public void setRecordingStatus(int recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public void setStopType(int stopType) {
        this.stopType = stopType;
    }
}
