/*
 * Stand-in for the ET image-process SDK: com.et.imageprocess.model.ImageCallBackBean, the result of
 * an image process. Only its type is used (EtImageProcessCallBack.imageProcessCallBack).
 */
package com.et.imageprocess.model;

public class ImageCallBackBean {
}
