/*
 * Plays one video full-window through LibVLC and closes itself when playback ends. onCreate builds
 * the library and player, binds the player's output to the SurfaceView with this activity as
 * output callback, then starts the media named by the "path" extra. Frame sizes arrive through
 * onNewLayout, which stores them and calls setSize to fit the surface; onConfigurationChanged
 * reuses the stored size after rotation. onPause and onResume pause and resume, and onDestroy
 * releases player and library in order.
 */
package com.welreren.prison.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welreren.prison.R;
import com.welreren.prison.util.ToastUtil;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * 播放短视频
 */
public class SVideoPlayActivity extends BaseActivity implements IVLCVout.Callback {

    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    /**
     * Last non-zero frame size from onNewLayout, kept so a configuration change can refit the
     * surface; zero before the first layout and again after releasePlayer.
     */
    private int mVideoHeight;
    private int mVideoWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and shows it blank on
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_svideo_play);

        String path = getIntent().getStringExtra("path");

        mSurface = findViewById(R.id.surView);

        // LibVLC options: OpenSL ES audio output, audio time stretching and verbose logging.
        final ArrayList<String> args = new ArrayList<>();
        args.add("--aout=opensles");
        args.add("--audio-time-stretch");
        args.add("-vvv");
        libVLC = new LibVLC(getApplication(), args);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            mediaPlayer = new MediaPlayer(libVLC);
            holder = mSurface.getHolder();
            holder.setKeepScreenOn(true);
            // Registering this activity as the output callback is what routes frame sizes into
            // onNewLayout and so into setSize.
            mediaPlayer.getVLCVout().setVideoSurface(holder.getSurface(), mSurface.getHolder());
            mediaPlayer.getVLCVout().addCallback(this);
            mediaPlayer.getVLCVout().attachViews();
            Media media;
            // Any path starting with "http", so https too, is parsed as a URI; anything else, such
            // as a local file path, goes to the path constructor.
            if (path.startsWith("http")) {
                media = new Media(libVLC, Uri.parse(path));
            } else {
                media = new Media(libVLC, path);
            }
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    Log.d("MediaPlayer", "onEvent: " + event.type);
                    // Only EndReached is acted on: a toast, then finish(), which leads to
                    // onDestroy and releasePlayer.
                    if (event.type == MediaPlayer.Event.EndReached) {
                        Log.d("MediaPlayer", "onEvent:  MediaPlayer.Event.EndReached");
                        ToastUtil.showMessage("播放完成");
                        finish();
                    }
                }
            });
            mediaPlayer.setMedia(media);
            mediaPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before the first onNewLayout both stored sizes are 0, so setSize returns without
        // touching the layout.
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {

    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Zero-width or zero-height layouts are ignored, keeping the previously stored size.
        if (width * height == 0)
            return;
        mVideoWidth = width;
        mVideoHeight = height;
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            mediaPlayer.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        // libVLC is nulled at the end, so a second call returns here.
        if (libVLC == null)
            return;
        // The player is stopped, unhooked from the callback and views, and released before the
        // LibVLC instance it was created from.
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        mediaPlayer.release();
        holder = null;
        libVLC.release();
        libVLC = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Fits the surface inside the window while keeping the video's aspect ratio. Example: a
     * 1280x720 video in a 1080x1920 portrait window gives videoAR 1.78 and screenAR 0.56, so width
     * stays 1080 and height becomes (int)(1080/1.78)=607.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        // holder is null after releasePlayer, so late layout or configuration callbacks stop here.
        if (holder == null || mSurface == null)
            return;

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps width and height when their order disagrees with the reported orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // The screen side that limits the fit is kept and the other is derived from videoAR.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        final ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // The buffer stays at the video's native size while the view's layout size scales it for
        // display.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }
}
