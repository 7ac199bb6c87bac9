/*
 * Stand-in for LibVLC for Android, 2.x API: org.videolan.libvlc.MediaPlayer, a renderer that draws
 * no picture. It reads the media's length and video size with MediaMetadataRetriever, reports the
 * size to the video output's callbacks, and reports Playing, Paused, Stopped, EndReached (once the
 * media's length has been played) and EncounteredError (media that cannot be opened) to its
 * listener on the main thread.
 */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    /**
     * Only these five types are ever reported here; LibVLC's Event has more, such as Opening,
     * Buffering, TimeChanged, PositionChanged and Vout, and this stub never sends them.
     */
    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VLCVout vout = new VLCVout();
    private EventListener listener;
    private Media media;
    private boolean opened;
    private long length;
    private int width, height;
    private boolean playing;
    private long position;
    private long startedAt;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = 0;
            report(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        opened = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing || media == null) {
            return;
        }
        if (!opened && !open()) {
            report(Event.EncounteredError);
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        report(Event.Playing);
        // A stream with no duration metadata gets length 0 (number(null) is 0), so EndReached is
        // posted right after Playing, while LibVLC keeps playing such a live stream.
        handler.postDelayed(endReached, length - position);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        handler.removeCallbacks(endReached);
        playing = false;
        position += SystemClock.uptimeMillis() - startedAt;
        report(Event.Paused);
    }

    public void stop() {
        handler.removeCallbacks(endReached);
        if (playing || position > 0) {
            playing = false;
            position = 0;
            report(Event.Stopped);
        }
    }

    public void release() {
        stop();
        listener = null;
    }

    private boolean open() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (media.uri != null) {
                retriever.setDataSource(media.uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(media.path);
            }
            length = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        opened = true;
        position = 0;
        if (width * height > 0) {
            vout.newLayout(width, height);
        }
        return true;
    }

    private static long number(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    private void report(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }

    private class VLCVout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private boolean attached;

        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            attached = true;
            for (Callback callback : callbacks) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            attached = false;
            for (Callback callback : callbacks) {
                callback.onSurfacesDestroyed(this);
            }
        }

        void newLayout(final int width, final int height) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!attached) {
                        return;
                    }
                    for (Callback callback : callbacks) {
                        // The visible size always equals the full size and the sample aspect ratio
                        // is always 1:1, whereas LibVLC reports the stream's own visible size and
                        // ratio.
                        callback.onNewLayout(VLCVout.this, width, height, width, height, 1, 1);
                    }
                }
            });
        }
    }
}
