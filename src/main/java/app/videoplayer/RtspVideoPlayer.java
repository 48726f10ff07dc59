/*
 * Subclass of b_2 that plays RTSP streams: it builds a MediaItem whose URI is a_5 and returns an
 * RtspMediaSource factory built without the given context.
 */
package app.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

import io.flutter.plugins.videoplayer.b_2;

public final class RtspVideoPlayer extends b_2 {
  public RtspVideoPlayer(@NonNull String url) {
    super(url);
  }

  @Override
  public @NonNull MediaItem d() {
    return new MediaItem.Builder().setUri(a_5).build();
  }

  /**
   * OptIn is required because RtspMediaSource is marked UnstableApi in media3.
   */
  @Override
  @OptIn(markerClass = UnstableApi.class)
  public MediaSource.Factory e(Context context) {
    return new RtspMediaSource.Factory();
  }
}
