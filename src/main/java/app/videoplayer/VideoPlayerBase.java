/*
 * Wraps an ExoPlayer obtained from a supplier, forwards control calls to it, and tracks
 * first-frame, error and surface state for statistics. The constructor calls createPlayer, which
 * gets a player, lets the subclass's createPlayerSetup build a listener, adds a guarding listener
 * to it, then sets the media item, prepares, and applies mute. Callbacks count only while the
 * object is unreleased and the emitting player is the one held in player, so a replaced or
 * disposed player cannot change state. dispose marks released before releasing, and getStatistics
 * reads the tracked flags.
 */
package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;

import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

public abstract class VideoPlayerBase {

  public final @NonNull MediaItem mediaItem;
  public final @Nullable TextureRegistry.SurfaceProducer surfaceProducer;
  public final @NonNull VideoEventSink eventSink;
  public final @NonNull PlayerSupplier playerSupplier;
  public final @NonNull PlaybackOptions options;
  /**
   * Listeners compare against this field, so a new player's callbacks count only once its instance
   * is stored here.
   */
  public @NonNull ExoPlayer player;
  public boolean released = false;
  public @Nullable String errorMessage = null;
  public boolean firstFrameRendered = false;
  /**
   * Null means the surface state was never reported; only an explicit false suppresses first-frame
   * tracking and frame counts.
   */
  public @Nullable Boolean surfaceAttached = null;

  public interface PlayerSupplier {
    @NonNull
    ExoPlayer get();
  }

  /**
   * Called from createPlayer during construction, so subclass fields are not yet initialized on
   * that first call.
   */
  public abstract @NonNull PlayerSetup createPlayerSetup(@NonNull ExoPlayer player, @Nullable TextureRegistry.SurfaceProducer surfaceProducer);

  public VideoPlayerBase(
      @NonNull VideoEventSink eventSink,
      @NonNull MediaItem mediaItem,
      @NonNull PlaybackOptions options,
      @Nullable TextureRegistry.SurfaceProducer surfaceProducer,
      @NonNull PlayerSupplier playerSupplier
  ) {
    this.eventSink = eventSink;
    this.mediaItem = mediaItem;
    this.options = options;
    this.surfaceProducer = surfaceProducer;
    this.playerSupplier = playerSupplier;
    this.player = createPlayer();
  }

  public static void setMuted(ExoPlayer player, boolean muted) {
    var audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build();
    // Passing !muted as handleAudioFocus means a muted player does not take audio focus.
    player.setAudioAttributes(audioAttributes, !muted);
  }

  public @NonNull ExoPlayer createPlayer() {
    var newPlayer = playerSupplier.get();
    // Clears state left by any earlier player before the new one can report.
    resetError();
    var playerSetup = createPlayerSetup(newPlayer, surfaceProducer);
    playerSetup.addListener(new PlayerSetup.Listener() {
      // Ignores callbacks from a released or replaced player.
      public final boolean isCurrent() {
        // During construction player is still unassigned, so callbacks arriving before the
        // constructor returns are ignored.
        return !released && player == newPlayer;
      }

      @Override
      public void onPlaybackStateChanged(int playbackState) {
        if (isCurrent() && playbackState == Player.STATE_READY) {
          errorMessage = null;
        }
      }

      @Override
      public void onRenderedFirstFrame() {
        if (isCurrent() && !Boolean.FALSE.equals(surfaceAttached)) {
          firstFrameRendered = true;
          errorMessage = null;
        }
      }

      @Override
      public void onError(@NonNull PlaybackException error) {
        if (isCurrent()) {
          // For example, errorCode 2001 gives native_player_error_2001; it is cleared again on
          // STATE_READY or on a first frame.
          errorMessage = "native_player_error_" + error.errorCode;
        }
      }
    });

    newPlayer.setMediaItem(mediaItem);
    newPlayer.prepare();
    newPlayer.addListener(playerSetup);
    setMuted(newPlayer, options.muted);
    return newPlayer;
  }

  public void play() {
    player.play();
  }

  public void pause() {
    player.pause();
  }

  public void setLooping(boolean value) {
    player.setRepeatMode(value ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
  }

  public final void resetError() {
    firstFrameRendered = false;
    errorMessage = null;
  }

  public void dispose() {
    // Set before release so any callback triggered by the release fails isCurrent.
    released = true;
    setSurfaceAttached(false);
    player.release();
  }

  public @NonNull ExoPlayer getPlayer() {
    return player;
  }

  @OptIn(markerClass = UnstableApi.class)
  public @NonNull Map<String, Object> getStatistics() {
    var result = new HashMap<String, Object>();
    Long renderedFrames = null;
    if (!released && !Boolean.FALSE.equals(surfaceAttached)) {
      var decoderCounters = player.getVideoDecoderCounters();
      if (decoderCounters != null) {
        decoderCounters.ensureUpdated();
        // ensureUpdated makes counters written on the playback thread visible here.
        renderedFrames = (long) decoderCounters.renderedOutputBufferCount;
      }
    }
    result.put("firstFrameRendered", !released && firstFrameRendered);
    result.put("renderedFrames", renderedFrames);
    // Can report null while attachment was never set.
    result.put("surfaceAttached", !released ? surfaceAttached : Boolean.FALSE);
    result.put("error", released ? "player_unavailable" : errorMessage);
    return result;
  }

  public void setVolume(double value) {
    // Clamps to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
    float bracketedValue = (float) Math.max(0.0, Math.min(1.0, value));
    player.setVolume(bracketedValue);
  }

  public void setPlaybackSpeed(double value) {
    // Sets speed only, leaving pitch at 1.0; for example, 2.0 plays twice as fast.
    var playbackParameters = new PlaybackParameters((float) value);
    player.setPlaybackParameters(playbackParameters);
  }

  public void seekTo(int location) {
    // Location is in milliseconds, widened from int to long.
    player.seekTo(location);
  }

  public long getPosition() {
    return player.getCurrentPosition();
  }

  public void sendBufferingUpdate() {
    // getBufferedPercentage reports 0 to 100.
    eventSink.onBufferingUpdate(player.getBufferedPercentage());
  }

  public final void setSurfaceAttached(boolean attached) {
    surfaceAttached = attached;
    // Detaching clears firstFrameRendered and errorMessage, so a first frame must be rendered
    // again after reattaching.
    if (!attached) resetError();
  }
}
