// Stand-in for Media3's MediaSource (stubs/, see README): a source loads nothing here.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

public interface MediaSource {
  MediaItem getMediaItem();

  interface Factory {
    MediaSource createMediaSource(MediaItem mediaItem);
  }
}
