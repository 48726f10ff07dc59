// Stand-in for Media3's AudioAttributes (stubs/, see README).
package androidx.media3.common;

/**
 * Holds only the content type; Media3's class also keeps usage and flags.
 */
public final class AudioAttributes {
  public final int contentType;

  private AudioAttributes(int contentType) {
    this.contentType = contentType;
  }

  public static final class Builder {
    private int contentType;

    public Builder setContentType(int contentType) {
      this.contentType = contentType;
      return this;
    }

    public AudioAttributes build() {
      return new AudioAttributes(contentType);
    }
  }
}
