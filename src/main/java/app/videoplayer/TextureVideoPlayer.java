package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import io.flutter.view.TextureRegistry;

/**
 * Plays into a Flutter texture's surface. When the surface goes, the player's state is kept in a
 * snapshot and the player released; when it comes back, a new player takes the snapshot.
 */
public final class TextureVideoPlayer extends VideoPlayerBase implements TextureRegistry.SurfaceProducer.Callback {

  // Assigned only after construction: createPlayerSetup runs from the base constructor and reads it.
  public @Nullable PlayerSnapshot snapshot;

  public TextureVideoPlayer(
      @NonNull VideoEventSink eventSink,
      @NonNull MediaItem mediaItem,
      @NonNull PlaybackOptions options,
      @NonNull TextureRegistry.SurfaceProducer surfaceProducer,
      @NonNull PlayerSupplier playerSupplier
  ) {
    super(eventSink, mediaItem, options, surfaceProducer, playerSupplier);
    surfaceProducer.setCallback(this);
  }

  @Override
  public @NonNull PlayerSetup createPlayerSetup(@NonNull ExoPlayer player, @Nullable TextureRegistry.SurfaceProducer surfaceProducer) {
    if (surfaceProducer != null) {
      player.setVideoSurface(surfaceProducer.getSurface());
    }
    return new PlayerSetup(player, eventSink, snapshot != null);
  }

  @Override
  public void onSurfaceCleanup() {
    snapshot = PlayerSnapshot.capture(player);
    player.release();
    setSurfaceAttached(false);
  }

  @Override
  public void onSurfaceAvailable() {
    if (snapshot == null) {
      return;
    }
    player = createPlayer();
    snapshot.restore(player);
    snapshot = null;
    setSurfaceAttached(true);
  }

  @Override
  public void dispose() {
    super.dispose();
    surfaceProducer.release();
    eventSink.onReleased();
  }
}
