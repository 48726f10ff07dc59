/*
 * Holds the position, repeat mode, volume and playback parameters read from an ExoPlayer so they
 * can be reapplied to the same or another player. capture reads all four values at one moment, and
 * restore seeks to the saved position and then sets the rest.
 */
package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerSnapshot {
  public final long positionMs;
  public final int repeatMode;
  public final float volume;
  public final PlaybackParameters playbackParameters;

  /** Captures the user-configurable state from {@code player}. */
  @NonNull
  public static PlayerSnapshot capture(@NonNull ExoPlayer player) {
    return new PlayerSnapshot(
        player.getCurrentPosition(),
        player.getRepeatMode(),
        player.getVolume(),
        player.getPlaybackParameters());
  }

  /** Applies this snapshot to {@code player}. */
  public void restore(@NonNull ExoPlayer player) {
    // Position is in milliseconds, as returned by getCurrentPosition.
    player.seekTo(positionMs);
    player.setRepeatMode(repeatMode);
    player.setVolume(volume);
    player.setPlaybackParameters(playbackParameters);
  }

  public PlayerSnapshot(
      long positionMs,
      int repeatMode,
      float volume,
      PlaybackParameters playbackParameters) {
    this.positionMs = positionMs;
    this.repeatMode = repeatMode;
    this.volume = volume;
    this.playbackParameters = playbackParameters;
  }
}
