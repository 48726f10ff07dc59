// Stand-in for Flutter's FlutterEngine (stubs/, see README): it runs no Dart code; its Dart
// executor is the messenger that the Dart side (the start console, tests) talks through.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final FlutterRenderer renderer = new FlutterRenderer();

  public FlutterEngine(@NonNull Context context) {
  }

  @NonNull
  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  @NonNull
  public FlutterRenderer getRenderer() {
    return renderer;
  }
}
