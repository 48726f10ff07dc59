// Stand-in for Media3's DefaultMediaSourceFactory (stubs/, see README).
package androidx.media3.exoplayer.source;

import android.content.Context;

import androidx.media3.common.MediaItem;

public final class DefaultMediaSourceFactory implements MediaSource.Factory {
  public DefaultMediaSourceFactory(Context context) {
  }

  @Override
  public MediaSource createMediaSource(MediaItem mediaItem) {
    // Takes items without a URI, which Media3 rejects.
    return () -> mediaItem;
  }
}
