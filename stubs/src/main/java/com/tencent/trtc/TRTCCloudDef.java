/*
 * Stand-in for Tencent TRTC (LiteAV): com.tencent.trtc.TRTCCloudDef, the constants and parameter
 * types of TRTCCloud.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_RENDER_MODE_FIT = 1;

    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 0;

    /**
     * Here portrait is 0, while the TRTC SDK defines portrait as 1 and landscape as 0.
     */
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 0;
    public static final int TRTC_VIDEO_RESOLUTION_640_480 = 0;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
    }
}
