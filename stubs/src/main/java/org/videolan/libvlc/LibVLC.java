/*
 * Stand-in for LibVLC for Android, 2.x API: org.videolan.libvlc.LibVLC, the engine. The players
 * made from it need nothing set up or freed here, so its options are not read.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
