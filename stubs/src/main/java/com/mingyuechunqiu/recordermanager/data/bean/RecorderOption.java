/*
 * Stand-in for RecorderManager (MingYueChunQiu): com.mingyuechunqiu.recordermanager.data.bean
 * .RecorderOption, the encoder settings of a recording. The camera app that records (see
 * RecorderManagerFactory) takes no such settings, so they are only kept.
 */
package com.mingyuechunqiu.recordermanager.data.bean;

public class RecorderOption {
    private int frameRate;
    private int videoEncoder;
    private int outputFormat;

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }
}
