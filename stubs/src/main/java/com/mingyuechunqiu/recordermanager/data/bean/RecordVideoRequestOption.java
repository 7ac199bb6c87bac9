/*
 * Stand-in for RecorderManager (MingYueChunQiu): com.mingyuechunqiu.recordermanager.data.bean
 * .RecordVideoRequestOption, what a recording request asks for.
 */
package com.mingyuechunqiu.recordermanager.data.bean;

public class RecordVideoRequestOption {
    private RecordVideoOption recordVideoOption;

    public RecordVideoOption getRecordVideoOption() {
        return recordVideoOption;
    }

    public void setRecordVideoOption(RecordVideoOption recordVideoOption) {
        this.recordVideoOption = recordVideoOption;
    }
}
