/*
 * Subclass of b_2 that builds a MediaItem whose URI is a_5 and returns media3's
 * DefaultMediaSourceFactory for the given context, which picks the source type from the item.
 */
package app.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import io.flutter.plugins.videoplayer.b_2;

public final class DefaultVideoPlayer extends b_2 {
  public DefaultVideoPlayer(@NonNull String url) {
    super(url);
  }

  @Override
  public @NonNull MediaItem d() {
    return new MediaItem.Builder().setUri(a_5).build();
  }

  @Override
  public @NonNull MediaSource.Factory e(@NonNull Context context) {
    return new DefaultMediaSourceFactory(context);
  }
}
