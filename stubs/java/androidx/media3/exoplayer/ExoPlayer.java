// Stand-in for Media3's ExoPlayer (stubs/, see README). It keeps what is set on it and decodes
// nothing: prepare() asks the factory for the item's source and goes IDLE -> BUFFERING -> READY.
// Listeners hear of each change later on the main looper, never inside the call that caused it,
// and nothing after release().
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ExoPlayer implements Player {
  public static final class Builder {
    private MediaSource.Factory mediaSourceFactory;

    /**
     * The context is ignored here, and no renderers or loaders are built from it.
     */
    public Builder(Context context) {
    }

    public Builder setMediaSourceFactory(MediaSource.Factory mediaSourceFactory) {
      this.mediaSourceFactory = mediaSourceFactory;
      return this;
    }

    public ExoPlayer build() {
      return new ExoPlayer(mediaSourceFactory);
    }
  }

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final MediaSource.Factory mediaSourceFactory;
  public final List<Listener> listeners = new ArrayList<>();
  public @Nullable MediaItem mediaItem;
  public @Nullable MediaSource mediaSource;
  public @Nullable Surface surface;
  public @Nullable AudioAttributes audioAttributes;
  public boolean handleAudioFocus;
  public @Nullable DecoderCounters videoDecoderCounters;
  public int playbackState = STATE_IDLE;
  public boolean playWhenReady;
  public int repeatMode = REPEAT_MODE_OFF;
  public float volume = 1f;
  public PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
  public long positionMs;
  public boolean released;

  private ExoPlayer(MediaSource.Factory mediaSourceFactory) {
    this.mediaSourceFactory = mediaSourceFactory;
  }

  /** Tells the listeners later, on the main looper, unless the player is released by then. */
  public void report(Consumer<Listener> event) {
    mainHandler.post(() -> {
      if (!released) {
        for (Listener listener : new ArrayList<>(listeners)) event.accept(listener);
      }
    });
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void setMediaItem(MediaItem mediaItem) {
    this.mediaItem = mediaItem;
    positionMs = 0;
  }

  public void prepare() {
    if (released || playbackState != STATE_IDLE) return;
    mediaSource = mediaSourceFactory.createMediaSource(mediaItem);
    setPlaybackState(STATE_BUFFERING);
    // The source "loads" on a later turn of the looper; its video decoder is then enabled.
    mainHandler.post(() -> {
      if (released) return;
      videoDecoderCounters = new DecoderCounters();
      setPlaybackState(STATE_READY);
    });
  }

  private void setPlaybackState(int state) {
    boolean wasPlaying = isPlaying();
    playbackState = state;
    report(listener -> listener.onPlaybackStateChanged(state));
    reportIsPlaying(wasPlaying);
  }

  private void reportIsPlaying(boolean wasPlaying) {
    boolean playing = isPlaying();
    if (playing != wasPlaying) report(listener -> listener.onIsPlayingChanged(playing));
  }

  public boolean isPlaying() {
    return playWhenReady && playbackState == STATE_READY;
  }

  public void play() {
    setPlayWhenReady(true);
  }

  public void pause() {
    setPlayWhenReady(false);
  }

  private void setPlayWhenReady(boolean playWhenReady) {
    boolean wasPlaying = isPlaying();
    this.playWhenReady = playWhenReady;
    reportIsPlaying(wasPlaying);
  }

  /**
   * Only stores the position, which never moves on during play here; Media3 seeks the loaded media
   * and advances the position while playing.
   */
  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
  }

  public long getCurrentPosition() {
    return positionMs;
  }

  public long getDuration() {
    // Always unknown here, since nothing loads; Media3 returns the media's length once it is
    // known.
    return C.TIME_UNSET;
  }

  /** Nothing is loaded, so nothing is buffered. */
  public int getBufferedPercentage() {
    return 0;
  }

  public VideoSize getVideoSize() {
    // Always UNKNOWN here; Media3 reports the decoded video's size once it is known.
    return VideoSize.UNKNOWN;
  }

  public void setRepeatMode(int repeatMode) {
    this.repeatMode = repeatMode;
  }

  public int getRepeatMode() {
    return repeatMode;
  }

  public void setVolume(float volume) {
    // Stored as given; Media3 clamps the volume to the range 0 to 1.
    this.volume = volume;
  }

  public float getVolume() {
    return volume;
  }

  public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    this.playbackParameters = playbackParameters;
  }

  public PlaybackParameters getPlaybackParameters() {
    return playbackParameters;
  }

  public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    this.audioAttributes = audioAttributes;
    this.handleAudioFocus = handleAudioFocus;
  }

  public void setVideoSurface(@Nullable Surface surface) {
    this.surface = surface;
  }

  @Nullable
  public DecoderCounters getVideoDecoderCounters() {
    return videoDecoderCounters;
  }

  public void release() {
    released = true;
    videoDecoderCounters = null;
  }
}
