/*
 * Registers itself for the video method channel when it is constructed, and keeps every created
 * player keyed by its surface producer's id, which Dart uses as the textureId. create picks an
 * asset type from the URL scheme and opens a per-player event channel. That channel's listen and
 * cancel attach and detach an EventBuffer's sink, and a TextureVideoPlayer is built around these
 * parts. onMethodCall answers create and setMuted without a textureId and sends every other method
 * to the player it looks up by that id.
 */
package app.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.videoplayer.b_2;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The video part of the app: creates players on its channel and answers calls to them by
 * textureId. Each player's events are buffered until Dart listens on its event channel.
 */
public final class VideoPlayerPlugin implements MethodChannel.MethodCallHandler {

  public static final String CHANNEL = "com.mivevel.flutterapp/video";
  /**
   * A player's event channel name is this prefix followed by its textureId.
   */
  public static final String EVENTS_CHANNEL_PREFIX = "com.mivevel.flutterapp/video/events/";

  public final @NonNull Context context;
  public final @NonNull FlutterEngine flutterEngine;
  public final @NonNull BinaryMessenger messenger;
  // Shared by all players; each reads it when it creates its ExoPlayer.
  public final PlaybackOptions options = new PlaybackOptions();
  /**
   * Keys are Long, so lookups must pass a long; an Integer key would match no entry.
   */
  public final Map<Long, VideoPlayerBase> players = new HashMap<>();

  public VideoPlayerPlugin(@NonNull Context context, @NonNull FlutterEngine flutterEngine) {
    this.context = context;
    this.flutterEngine = flutterEngine;
    this.messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
    new MethodChannel(messenger, CHANNEL).setMethodCallHandler(this);
  }

  public long create(@NonNull String url) {
    // This is a case-insensitive match on the first five characters. A URL that starts with RTSP:
    // in any case gets the RTSP asset, and every other URL gets the default one.
    b_2 asset = url.regionMatches(true, 0, "rtsp:", 0, 5) ? new RtspVideoPlayer(url) : new DefaultVideoPlayer(url);
    TextureRegistry.SurfaceProducer surfaceProducer = flutterEngine.getRenderer().createSurfaceProducer();
    EventBuffer events = new EventBuffer();
    new EventChannel(messenger, EVENTS_CHANNEL_PREFIX + surfaceProducer.id()).setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink sink) {
        events.setListener(sink);
      }

      @Override
      public void onCancel(Object arguments) {
        events.setListener(null);
      }
    });
    // The factory is built once here and captured by the supplier below, so each ExoPlayer the
    // supplier builds for this video loads through the same factory.
    MediaSource.Factory sourceFactory = asset.e(context);
    players.put(surfaceProducer.id(), new TextureVideoPlayer(new BufferedEventSink(events), asset.d(), options, surfaceProducer,
        () -> new ExoPlayer.Builder(context).setMediaSourceFactory(sourceFactory).build()));
    return surfaceProducer.id();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if ("create".equals(call.method)) {
      result.success(create(call.argument("url")));
      return;
    }
    if ("setMuted".equals(call.method)) {
      // A missing or non-boolean value counts as false. Players that already exist keep the
      // setting they were built with.
      options.muted = Boolean.TRUE.equals(call.argument("muted"));
      result.success(null);
      return;
    }

    // The id is read as a Number because the channel may deliver an Integer or a Long. longValue
    // turns either into the Long key, so a 0 sent from Dart finds player 0L.
    Number textureId = call.argument("textureId");
    VideoPlayerBase player = textureId == null ? null : players.get(textureId.longValue());
    if (player == null) {
      result.error("unknown_player", "No player has textureId " + textureId + ".", null);
      return;
    }
    switch (call.method) {
      case "play":
        player.play();
        break;
      case "pause":
        player.pause();
        break;
      case "setLooping":
        player.setLooping(Boolean.TRUE.equals(call.argument("looping")));
        break;
      case "setVolume":
        player.setVolume(call.<Number>argument("volume").doubleValue());
        break;
      case "setPlaybackSpeed":
        player.setPlaybackSpeed(call.<Number>argument("speed").doubleValue());
        break;
      case "seekTo":
        player.seekTo(call.<Number>argument("position").intValue());
        break;
      case "getPosition":
        // Dart polls the position while playing, so the buffered percentage goes with it.
        player.sendBufferingUpdate();
        result.success(player.getPosition());
        // Returns here so the shared success(null) below is not sent as a second reply.
        return;
      case "getStatistics":
        result.success(player.getStatistics());
        return;
      case "dispose":
        // The player is removed before it is disposed, so any later call with this id answers
        // unknown_player.
        players.remove(textureId.longValue());
        player.dispose();
        break;
      default:
        result.notImplemented();
        return;
    }
    result.success(null);
  }
}
