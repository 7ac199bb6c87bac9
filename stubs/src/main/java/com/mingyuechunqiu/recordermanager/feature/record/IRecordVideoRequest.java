/*
 * Stand-in for RecorderManager (MingYueChunQiu): the recording request that
 * RecorderManagerFactory.getRecordVideoRequest returns.
 */
package com.mingyuechunqiu.recordermanager.feature.record;

import androidx.fragment.app.FragmentActivity;

import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoRequestOption;

public interface IRecordVideoRequest {
    void startRecordVideo(FragmentActivity activity, int requestCode, RecordVideoRequestOption option);
}
