// Stand-in for Flutter's FlutterRenderer (stubs/, see README): it renders nothing. Its surface
// producers hand out a Surface; the host (tests) can take it away and give it back, as Android
// does when the app is trimmed from memory and resumed.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.annotation.NonNull;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterRenderer implements TextureRegistry {
  public final List<Producer> producers = new ArrayList<>();

  @NonNull
  @Override
  public SurfaceProducer createSurfaceProducer() {
    Producer producer = new Producer(producers.size());
    producers.add(producer);
    return producer;
  }

  public static final class Producer implements SurfaceProducer {
    private final long id;
    public Surface surface;
    public Callback callback;
    public boolean released;

    Producer(long id) {
      this.id = id;
    }

    @Override
    public long id() {
      return id;
    }

    @NonNull
    @Override
    public Surface getSurface() {
      if (surface == null) {
        surface = new Surface(new SurfaceTexture(false));
      }
      return surface;
    }

    @Override
    public void setCallback(@NonNull Callback callback) {
      this.callback = callback;
    }

    @Override
    public void release() {
      released = true;
      surface = null;
    }

    /** The host destroys the surface: the callback is told first, as Flutter does. */
    public void loseSurface() {
      if (callback != null) callback.onSurfaceCleanup();
      surface.release();
      surface = null;
    }

    /** The host makes a new surface available. */
    public void restoreSurface() {
      if (callback != null) callback.onSurfaceAvailable();
    }
  }
}
