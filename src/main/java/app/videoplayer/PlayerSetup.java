/*
 * Fans ExoPlayer callbacks out to the listeners added through addListener and turns playback state
 * into sink events. The listeners are called first, in the order they were added, and the sink
 * after them. The initialized flag lets the initialized event go out at most once per instance.
 */
package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;

/**
 * Listens to one player: hands its callbacks on to the listeners added here and reports them to
 * the VideoEventSink.
 */
public final class PlayerSetup implements Player.Listener {

  public interface Listener {
    void onPlaybackStateChanged(int playbackState);

    void onRenderedFirstFrame();

    void onError(@NonNull PlaybackException error);
  }

  public final @NonNull ExoPlayer player;
  public final @NonNull VideoEventSink eventSink;
  public final ArrayList<Listener> listeners = new ArrayList<>();
  // Initialized is reported once per video, so a player restored after a lost surface passes true.
  public boolean initialized;

  public PlayerSetup(@NonNull ExoPlayer player, @NonNull VideoEventSink eventSink, boolean initialized) {
    this.player = player;
    this.eventSink = eventSink;
    this.initialized = initialized;
  }

  public void addListener(@NonNull Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    for (Listener listener : listeners) {
      listener.onPlaybackStateChanged(playbackState);
    }
    // BUFFERING is reported every time it occurs, READY only while initialized is false, and ENDED
    // as completed. IDLE sends nothing, so a READY that follows a rebuffer also sends no event.
    if (playbackState == Player.STATE_BUFFERING) {
      eventSink.onBuffering();
    } else if (playbackState == Player.STATE_READY && !initialized) {
      initialized = true;
      // Size and duration are read when READY first arrives. A setup built with initialized true
      // never sends them.
      VideoSize size = player.getVideoSize();
      eventSink.onInitialized(size.width, size.height, player.getDuration(), size.unappliedRotationDegrees);
    } else if (playbackState == Player.STATE_ENDED) {
      eventSink.onCompleted();
    }
  }

  @Override
  public void onRenderedFirstFrame() {
    // The first frame goes only to the listeners; the sink gets no event for it.
    for (Listener listener : listeners) {
      listener.onRenderedFirstFrame();
    }
  }

  @Override
  public void onPlayerError(@NonNull PlaybackException error) {
    for (Listener listener : listeners) {
      listener.onError(error);
    }
    eventSink.onError("VideoError", "Video player had error " + error.getMessage(), null);
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    // Playing changes skip the listeners and go only to the sink.
    eventSink.onPlayingChanged(isPlaying);
  }
}
