/*
 * Turns each player callback into one map and pushes it through an EventBuffer. Every success
 * event goes through send, while errors skip send and use the buffer's own error path.
 */
package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends each player event to an EventBuffer as a map: "event", the callback's name without "on",
 * and its parameters by name. Errors go as the channel's own errors.
 */
public final class BufferedEventSink implements VideoEventSink {

  public final @NonNull EventBuffer events;

  public BufferedEventSink(@NonNull EventBuffer events) {
    this.events = events;
  }

  /**
   * Arguments come as alternating name and value, so an odd count runs past the array's end.
   * LinkedHashMap keeps "event" first and the rest in call order: send("bufferingUpdate",
   * "percent", 5L) gives {event=bufferingUpdate, percent=5}.
   */
  public void send(@NonNull String event, Object... namesAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("event", event);
    for (int i = 0; i < namesAndValues.length; i += 2) {
      map.put((String) namesAndValues[i], namesAndValues[i + 1]);
    }
    events.success(map);
  }

  @Override
  public void onInitialized(int width, int height, long duration, int rotationDegrees) {
    // The ints and the long duration are boxed as Integer and Long, and receivers compare them as
    // those types.
    send("initialized", "width", width, "height", height, "duration", duration, "rotationDegrees", rotationDegrees);
  }

  @Override
  public void onCompleted() {
    send("completed");
  }

  @Override
  public void onBufferingUpdate(long percent) {
    send("bufferingUpdate", "percent", percent);
  }

  @Override
  public void onError(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
    events.error(errorCode, errorMessage, errorDetails);
  }

  @Override
  public void onBuffering() {
    send("buffering");
  }

  @Override
  public void onPlayingChanged(boolean isPlaying) {
    send("playingChanged", "isPlaying", isPlaying);
  }

  @Override
  public void onReleased() {
    send("released");
  }
}
