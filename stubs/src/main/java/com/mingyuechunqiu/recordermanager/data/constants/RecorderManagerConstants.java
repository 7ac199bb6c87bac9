/*
 * Stand-in for RecorderManager (MingYueChunQiu): com.mingyuechunqiu.recordermanager.data.constants
 * .RecorderManagerConstants, the camera to record with.
 */
package com.mingyuechunqiu.recordermanager.data.constants;

public class RecorderManagerConstants {
    public enum CameraType {
        CAMERA_FRONT
    }
}
