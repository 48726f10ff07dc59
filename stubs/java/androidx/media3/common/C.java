// Stand-in for Media3's constants (stubs/, see README): those in use only.
package androidx.media3.common;

public final class C {
  public static final long TIME_UNSET = Long.MIN_VALUE + 1;
  public static final int AUDIO_CONTENT_TYPE_MOVIE = 3;
}
