// Stand-in for Flutter's EventChannel (stubs/, see README): Dart's "listen" and "cancel" calls
// reach the stream handler; events go to Dart as the envelopes that BinaryMessenger describes.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collections;

public final class EventChannel {
  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(@Nullable StreamHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      MethodCall call = (MethodCall) message;
      if ("listen".equals(call.method)) {
        // A second listen just calls onListen again; Flutter cancels the old stream first, and its
        // old sink then drops events.
        handler.onListen(call.arguments, new EventSink() {
          @Override
          public void success(Object event) {
            messenger.send(name, Collections.singletonList(event));
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails));
          }

          @Override
          public void endOfStream() {
            messenger.send(name, null);
          }
        });
      } else if ("cancel".equals(call.method)) {
        // Cancels even when no stream is listening; Flutter replies with an error then.
        handler.onCancel(call.arguments);
      } else {
        reply.reply(null);
        return;
      }
      reply.reply(Collections.singletonList(null));
    });
  }
}
