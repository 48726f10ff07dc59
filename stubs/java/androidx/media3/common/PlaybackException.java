// Stand-in for Media3's PlaybackException (stubs/, see README).
package androidx.media3.common;

import androidx.annotation.Nullable;

public class PlaybackException extends Exception {
  public final int errorCode;

  public PlaybackException(@Nullable String message, @Nullable Throwable cause, int errorCode) {
    super(message, cause);
    this.errorCode = errorCode;
  }
}
