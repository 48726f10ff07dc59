// Stand-in for Media3's PlaybackParameters (stubs/, see README).
package androidx.media3.common;

/**
 * Keeps only the speed; Media3's class also holds a pitch.
 */
public final class PlaybackParameters {
  public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f);

  public final float speed;

  public PlaybackParameters(float speed) {
    if (!(speed > 0)) {
      throw new IllegalArgumentException("speed must be greater than zero");
    }
    this.speed = speed;
  }
}
