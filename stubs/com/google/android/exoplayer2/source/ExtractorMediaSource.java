// Stand-in for ExoPlayer (outside code no registry serves): only what SmallVideoPlayActivity calls; playback runs on android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

public final class ExtractorMediaSource {
    public final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        public Factory(FileDataSourceFactory dataSourceFactory) {}

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
