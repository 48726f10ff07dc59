// Stand-in for Media3's VideoSize (stubs/, see README).
package androidx.media3.common;

/**
 * Unlike Media3's VideoSize, this stub has no pixelWidthHeightRatio.
 */
public final class VideoSize {
  public static final VideoSize UNKNOWN = new VideoSize(0, 0, 0);

  public final int width;
  public final int height;
  public final int unappliedRotationDegrees;

  public VideoSize(int width, int height, int unappliedRotationDegrees) {
    this.width = width;
    this.height = height;
    this.unappliedRotationDegrees = unappliedRotationDegrees;
  }
}
