/*
 * Drives the video channel through a launched MainActivity and checks the replies, the events sent
 * on each player's event channel, and the state the player exposes. The video helper idles the
 * main looper after each call so that posted work runs before the assertions. The first player
 * created gets textureId 0 and the next one gets 1.
 */
package app.videoplayer;

import static com.mivevel.flutterapp.MainActivityTest.call;
import static com.mivevel.flutterapp.MainActivityTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;

import com.mivevel.flutterapp.MainActivity;
import com.mivevel.flutterapp.MainActivityTest;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.common.EventChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
  static final String VIDEO = VideoPlayerPlugin.CHANNEL;

  MainActivity activity = MainActivityTest.launch(null).get();

  Object video(String method, Map<String, Object> arguments) {
    Object reply = call(activity, VIDEO, method, arguments);
    // Without idling, work the player posts to the main looper would not run before the next
    // assertion.
    shadowOf(Looper.getMainLooper()).idle();
    return reply;
  }

  /** A map of the names and values; values may be null. */
  static Map<String, Object> map(Object... namesAndValues) {
    // HashMap is used rather than Map.of because Map.of rejects null values, which stats needs.
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < namesAndValues.length; i += 2) map.put((String) namesAndValues[i], namesAndValues[i + 1]);
    return map;
  }

  /** A call's arguments for the player with textureId 0. */
  static Map<String, Object> args(Object... namesAndValues) {
    Map<String, Object> map = map(namesAndValues);
    map.put("textureId", 0);
    return map;
  }

  VideoPlayerBase player() {
    // The key is 0L because the map is keyed by Long; get(0) would box to Integer and find
    // nothing.
    return activity.videoPlayerPlugin.players.get(0L);
  }

  List<Object> events(int textureId) {
    List<Object> events = new ArrayList<>();
    for (Map.Entry<String, Object> sent : activity.getFlutterEngine().getDartExecutor().sentToDart) {
      if (sent.getKey().equals(VideoPlayerPlugin.EVENTS_CHANNEL_PREFIX + textureId)) events.add(sent.getValue());
    }
    return events;
  }

  static List<Object> event(String name, Object... namesAndValues) {
    Map<String, Object> map = map(namesAndValues);
    map.put("event", name);
    // Map equality ignores order, so this HashMap matches the LinkedHashMap the sink sends.
    return ok(map);
  }

  @Test
  public void playsVideoAndSendsItsEvents() {
    assertEquals(ok(0L), video("create", Map.of("url", "https://example.com/v.mp4")));
    ExoPlayer exo = player().getPlayer();
    // Nothing reaches Dart before the event channel is listened to, because the buffer holds the
    // events.
    assertTrue(events(0).isEmpty());

    // The listen call attaches the sink through the stream handler, and events go out to Dart from
    // then on.
    assertEquals(ok(null), call(activity, VideoPlayerPlugin.EVENTS_CHANNEL_PREFIX + 0, "listen", null));
    video("play", args());
    video("setLooping", args("looping", true));
    video("setVolume", args("volume", 1.7));
    video("setPlaybackSpeed", args("speed", 1.5));
    video("seekTo", args("position", 2500));
    // The seekTo of 2500 reads back as 2500L. This call also adds the bufferingUpdate event seen
    // in the list below.
    assertEquals(ok(2500L), video("getPosition", args()));
    video("pause", args());
    assertEquals(ok(null), video("dispose", args()));

    // The expected order is buffering and initialized from state changes, playing true from play,
    // bufferingUpdate from getPosition, playing false from pause, and released from dispose. The
    // player here reports a width and height of 0.
    assertEquals(List.of(event("buffering"),
        event("initialized", "width", 0, "height", 0, "duration", exo.getDuration(), "rotationDegrees", 0),
        event("playingChanged", "isPlaying", true), event("bufferingUpdate", "percent", 0L),
        event("playingChanged", "isPlaying", false), event("released")), events(0));
    assertEquals("https://example.com/v.mp4", exo.mediaItem.localConfiguration.uri.toString());
    assertEquals(Player.REPEAT_MODE_ALL, exo.repeatMode);
    // The requested volume of 1.7 is expected to land as 1.
    assertEquals(1f, exo.volume, 0f);
    assertEquals(1.5f, exo.playbackParameters.speed, 0f);
    assertTrue(exo.released);
    // The disposed id no longer resolves; the first element of the error envelope is its code.
    assertEquals("unknown_player", ((List<?>) video("play", args())).get(0));

    video("create", Map.of("url", "rtsp://camera.example/live"));
    // The second player gets id 1, and its rtsp URL gives an RTSP media source.
    assertTrue(activity.videoPlayerPlugin.players.get(1L).getPlayer().mediaSource instanceof RtspMediaSource);
  }

  @Test
  public void statisticsFollowFirstFrameErrorAndDispose() {
    video("create", Map.of("url", "https://example.com/v.mp4"));
    VideoPlayerBase player = player();
    ExoPlayer exo = player.getPlayer();
    // A fresh player reports no first frame, zero rendered frames, no surface flag and no error.
    assertEquals(stats(false, 0L, null, null), video("getStatistics", args()));

    exo.report(Player.Listener::onRenderedFirstFrame);
    exo.report(listener -> listener.onPlayerError(new PlaybackException("gone", null, 2001)));
    shadowOf(Looper.getMainLooper()).idle();
    // Playback error code 2001 shows up as native_player_error_2001.
    assertEquals(stats(true, 0L, null, "native_player_error_2001"), video("getStatistics", args()));

    video("dispose", args());
    // After dispose the channel would answer unknown_player, so the player is asked directly, and
    // get(0) unwraps the expected envelope. The player then reports no frame count, a detached
    // surface and player_unavailable.
    assertEquals(stats(false, null, false, "player_unavailable").get(0), player.getStatistics());
  }

  static List<Object> stats(boolean firstFrame, Long frames, Boolean surfaceAttached, String error) {
    return ok(map("firstFrameRendered", firstFrame, "renderedFrames", frames, "surfaceAttached", surfaceAttached, "error", error));
  }

  @Test
  public void lostSurfaceKeepsPlaybackInNewPlayer() {
    video("create", Map.of("url", "https://example.com/v.mp4"));
    video("setLooping", args("looping", true));
    video("setVolume", args("volume", 0.5));
    video("setPlaybackSpeed", args("speed", 2.0));
    video("seekTo", args("position", 3000));
    ExoPlayer old = player().getPlayer();
    FlutterRenderer.Producer producer = activity.getFlutterEngine().getRenderer().producers.get(0);

    // Losing the surface releases the player. The statistics then show the surface detached and no
    // frame count.
    producer.loseSurface();
    assertTrue(old.released);
    assertEquals(stats(false, null, false, null), video("getStatistics", args()));

    producer.restoreSurface();
    // Restoring the surface builds a new player that takes over the saved position, looping,
    // volume and speed.
    shadowOf(Looper.getMainLooper()).idle();
    ExoPlayer restored = player().getPlayer();
    assertNotSame(old, restored);
    assertSame(producer.getSurface(), restored.surface);
    assertEquals(3000L, restored.positionMs);
    assertEquals(Player.REPEAT_MODE_ALL, restored.repeatMode);
    assertEquals(0.5f, restored.volume, 0f);
    assertEquals(2f, restored.playbackParameters.speed, 0f);

    // Callbacks that reach the released player's listeners leave the new player's statistics
    // untouched, so firstFrameRendered stays false.
    for (Player.Listener listener : old.listeners) listener.onRenderedFirstFrame();
    assertEquals(stats(false, 0L, true, null), video("getStatistics", args()));
  }

  @Test
  public void mutingAppliesToPlayersCreatedAfterIt() {
    video("create", Map.of("url", "https://example.com/a.mp4"));
    video("setMuted", Map.of("muted", true));
    video("create", Map.of("url", "https://example.com/b.mp4"));

    assertTrue(activity.videoPlayerPlugin.players.get(0L).getPlayer().handleAudioFocus);
    // The test expects muting to turn off audio-focus handling only for the player created after
    // setMuted.
    assertEquals(false, activity.videoPlayerPlugin.players.get(1L).getPlayer().handleAudioFocus);
  }

  @Test
  public void eventBufferReplaysUntilEndOfStream() {
    EventBuffer buffer = new EventBuffer();
    List<String> received = new ArrayList<>();
    buffer.success("a");
    buffer.error("code", "message", null);
    buffer.endOfStream();
    // Events sent after endOfStream are dropped rather than buffered.
    buffer.success("after end");

    buffer.setListener(new EventChannel.EventSink() {
      @Override
      public void success(Object event) {
        received.add("success " + event);
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        received.add("error " + errorCode);
      }

      @Override
      public void endOfStream() {
        received.add("end");
      }
    });
    buffer.success("later");

    // When the listener attaches, the stored events replay in order and end with end. "later",
    // sent after the end, never arrives.
    assertEquals(List.of("success a", "error code", "end"), received);
    // The replay empties the buffer.
    assertTrue(buffer.events.isEmpty());
  }
}
