/*
 * Stand-in for RecorderManager (MingYueChunQiu): the parser of a recording's result that
 * RecorderManagerFactory.getRecordVideoResultParser returns.
 */
package com.mingyuechunqiu.recordermanager.feature.record;

import android.content.Intent;

import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoResultInfo;

public interface IRecordVideoResultParser {
    RecordVideoResultInfo parseRecordVideoResult(Intent data);
}
