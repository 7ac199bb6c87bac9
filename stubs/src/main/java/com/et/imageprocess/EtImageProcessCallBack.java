/*
 * Stand-in for the ET image-process SDK: com.et.imageprocess.EtImageProcessCallBack, the results of
 * EtImageProcess. videoProcessCallBack(int, String) with code 1 means the video is done.
 */
package com.et.imageprocess;

import com.et.imageprocess.model.ImageCallBackBean;

public interface EtImageProcessCallBack {
    void videoProcessCallBack(int code, String msg);

    void imageProcessCallBack(String key, ImageCallBackBean bean);

    void videoProcessCallBack(String key, int code, String msg);
}
