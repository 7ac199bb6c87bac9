/*
 * Stand-in for RecorderManager (MingYueChunQiu): com.mingyuechunqiu.recordermanager.data.bean
 * .RecordVideoOption, the camera and the longest length (seconds) of a recording.
 */
package com.mingyuechunqiu.recordermanager.data.bean;

import com.mingyuechunqiu.recordermanager.data.constants.RecorderManagerConstants;

public class RecordVideoOption {
    private RecorderManagerConstants.CameraType cameraType;
    private int maxDuration;
    private RecorderOption recorderOption;

    public RecorderManagerConstants.CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(RecorderManagerConstants.CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setRecorderOption(RecorderOption recorderOption) {
        this.recorderOption = recorderOption;
    }
}
