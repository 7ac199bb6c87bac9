/*
 * Stand-in for LibVLC for Android, 2.x API: org.videolan.libvlc.Media, a local file or a network
 * stream to play.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;
    final String path;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
        this.path = null;
    }

    public Media(LibVLC libVLC, String path) {
        this.uri = null;
        this.path = path;
    }
}
