package io.flutter.plugins.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

/**
 * A video to play, from its URL: the item to play and the factory that loads it.
 */
public abstract class b_2 {
  public final @NonNull String a_5;

  public b_2(@NonNull String a_5) {
    this.a_5 = a_5;
  }

  public abstract @NonNull MediaItem d();

  public abstract @NonNull MediaSource.Factory e(@NonNull Context context);
}
