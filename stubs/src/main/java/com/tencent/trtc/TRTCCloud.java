/*
 * Stand-in for Tencent TRTC (LiteAV): com.tencent.trtc.TRTCCloud, the video call service and the
 * camera. enterRoom answers onEnterRoom on the main thread. The camera picture and the remote
 * user's picture are child views put into the given TXCloudVideoView. Custom commands sent while in
 * the room are kept in sentCmdIds. The other side of the call joins through remoteUserEnter
 * (called by a test or run); its video is then reported with onUserVideoAvailable.
 * Fill modes, audio quality, encoder settings and the microphone have nothing to show here.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public class TRTCCloud {
    private static TRTCCloud instance;

    /**
     * Ids of the custom commands sent while in a room, oldest first.
     */
    public final List<Integer> sentCmdIds = new ArrayList<>();

    private TRTCCloudListener listener;
    private boolean inRoom;
    private String remoteUserId;
    private View localPicture;
    private View remotePicture;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike TRTC, which joins the room given in params and can report a negative error code to
     * onEnterRoom, this stub ignores params and scene and always reports success with the elapsed
     * milliseconds.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inRoom = true;
                listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
                if (remoteUserId != null) {
                    listener.onUserVideoAvailable(remoteUserId, true);
                }
            }
        });
    }

    public void exitRoom() {
        inRoom = false;
        remoteUserId = null;
        remotePicture = removePicture(remotePicture);
    }

    /**
     * The other side of the call is in the room with its camera on.
     */
    public void remoteUserEnter(final String userId) {
        remoteUserId = userId;
        if (inRoom) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserVideoAvailable(userId, true);
                }
            });
        }
    }

    /**
     * Only the id is kept: data, reliable and ordered are ignored and nothing reaches the other
     * side's onRecvCustomCmdMsg, whereas TRTC delivers the data to the other users in the room.
     */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        if (!inRoom) {
            return false;
        }
        sentCmdIds.add(cmdID);
        return true;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        removePicture(localPicture);
        localPicture = addPicture(view);
    }

    public void stopLocalPreview() {
        localPicture = removePicture(localPicture);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        removePicture(remotePicture);
        remotePicture = addPicture(view);
    }

    public void startLocalAudio() {
    }

    public void stopLocalAudio() {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setAudioQuality(int quality) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    private View addPicture(TXCloudVideoView view) {
        View picture = new View(view.getContext());
        picture.setBackgroundColor(Color.BLACK);
        view.addView(picture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return picture;
    }

    private View removePicture(View picture) {
        if (picture != null && picture.getParent() != null) {
            ((ViewGroup) picture.getParent()).removeView(picture);
        }
        return null;
    }
}
