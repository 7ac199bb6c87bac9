/*
 * Stand-in for the ET image-process SDK: com.et.imageprocess.EtImageProcess. Its video processing
 * copies the source video through to the destination unchanged and reports code 1 (done), or -1 if
 * the copy fails, on the calling thread.
 */
package com.et.imageprocess;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class EtImageProcess {
    public void videoProcess(String srcPath, String dstPath, Bitmap bitmap, String modelDir, EtImageProcessCallBack callBack) {
        try {
            Files.copy(Paths.get(srcPath), Paths.get(dstPath), StandardCopyOption.REPLACE_EXISTING);
            callBack.videoProcessCallBack(1, dstPath);
        } catch (IOException e) {
            callBack.videoProcessCallBack(-1, e.toString());
        }
    }
}
