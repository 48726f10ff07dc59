// Stand-in for Flutter's TextureRegistry (stubs/, see README).
package io.flutter.view;

import android.view.Surface;

import androidx.annotation.NonNull;

public interface TextureRegistry {
  @NonNull
  SurfaceProducer createSurfaceProducer();

  interface TextureEntry {
    long id();

    void release();
  }

  /**
   * Lacks Flutter's setSize and size getters.
   */
  interface SurfaceProducer extends TextureEntry {
    @NonNull
    Surface getSurface();

    void setCallback(@NonNull Callback callback);

    interface Callback {
      default void onSurfaceAvailable() {
      }

      default void onSurfaceCleanup() {
      }
    }
  }
}
