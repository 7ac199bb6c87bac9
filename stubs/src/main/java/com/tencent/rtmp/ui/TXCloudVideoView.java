/*
 * Stand-in for Tencent TRTC (LiteAV): com.tencent.rtmp.ui.TXCloudVideoView, the view a video
 * picture is shown in. TRTCCloud puts the picture into it as a child view.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
