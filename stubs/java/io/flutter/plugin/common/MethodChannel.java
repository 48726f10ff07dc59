// Stand-in for Flutter's MethodChannel (stubs/, see README). Replies are the envelopes that
// BinaryMessenger describes; a handler's RuntimeException becomes an "error" reply, as in Flutter.
package io.flutter.plugin.common;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collections;

public class MethodChannel {
  public interface Result {
    void success(@Nullable Object result);

    void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

    void notImplemented();
  }

  public interface MethodCallHandler {
    void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
  }

  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      try {
        handler.onMethodCall((MethodCall) message, new Result() {
          @Override
          public void success(Object result) {
            reply.reply(Collections.singletonList(result));
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
          }

          @Override
          public void notImplemented() {
            reply.reply(null);
          }
        });
      } catch (RuntimeException e) {
        // Here the stack trace goes in the details; Flutter sends null details and the trace as a
        // fourth envelope field.
        reply.reply(Arrays.asList("error", e.getMessage(), Log.getStackTraceString(e)));
      }
    });
  }

  public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
    messenger.send(name, new MethodCall(method, arguments));
  }
}
