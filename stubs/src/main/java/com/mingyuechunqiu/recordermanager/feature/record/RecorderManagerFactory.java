/*
 * Stand-in for RecorderManager (MingYueChunQiu): com.mingyuechunqiu.recordermanager.feature.record
 * .RecorderManagerFactory. The request starts the device's video recorder
 * (MediaStore.ACTION_VIDEO_CAPTURE, with the longest length and the camera asked for) for a result;
 * whoever answers it (the camera app, or a test or run) returns the recorded file as the result's
 * data Uri (file://). The parser reads that file's path and its length (ms) from the file.
 */
package com.mingyuechunqiu.recordermanager.feature.record;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoOption;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoRequestOption;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoResultInfo;
import com.mingyuechunqiu.recordermanager.data.constants.RecorderManagerConstants;

public class RecorderManagerFactory {
    private static final String EXTRA_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";

    public static IRecordVideoRequest getRecordVideoRequest() {
        return new IRecordVideoRequest() {
            @Override
            public void startRecordVideo(FragmentActivity activity, int requestCode, RecordVideoRequestOption option) {
                RecordVideoOption videoOption = option.getRecordVideoOption();
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoOption.getMaxDuration());
                intent.putExtra(EXTRA_CAMERA_FACING, videoOption.getCameraType() == RecorderManagerConstants.CameraType.CAMERA_FRONT
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                activity.startActivityForResult(intent, requestCode);
            }
        };
    }

    public static IRecordVideoResultParser getRecordVideoResultParser() {
        return new IRecordVideoResultParser() {
            @Override
            public RecordVideoResultInfo parseRecordVideoResult(Intent data) {
                if (data == null || data.getData() == null) {
                    return null;
                }
                String path = data.getData().getPath();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    return new RecordVideoResultInfo(duration == null ? 0 : Integer.parseInt(duration), path);
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }
}
