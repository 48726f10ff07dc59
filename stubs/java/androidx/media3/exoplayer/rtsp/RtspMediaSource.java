// Stand-in for Media3's RtspMediaSource (stubs/, see README).
package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

public final class RtspMediaSource implements MediaSource {
  private final MediaItem mediaItem;

  private RtspMediaSource(MediaItem mediaItem) {
    this.mediaItem = mediaItem;
  }

  @Override
  public MediaItem getMediaItem() {
    return mediaItem;
  }

  public static final class Factory implements MediaSource.Factory {
    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
      // Accepts an item without a URI; Media3's factory throws on one.
      return new RtspMediaSource(mediaItem);
    }
  }
}
