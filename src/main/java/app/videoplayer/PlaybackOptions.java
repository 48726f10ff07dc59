/*
 * Playback settings handed to a player; muted is applied each time a player is created.
 */
package app.videoplayer;

public class PlaybackOptions {
  public boolean muted;
}
