// Stand-in for Flutter's DartExecutor and its BinaryMessenger (stubs/, see README). Messages are
// objects passed as they are, with no byte codec. The Dart side calls native handlers through
// handleMessageFromDart and reads what native code sent it, in order, in sentToDart.
package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
  /** Each message that native code sent to Dart: its channel and the message. */
  public final List<Map.Entry<String, Object>> sentToDart = new ArrayList<>();

  @NonNull
  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  @Override
  public void send(@NonNull String channel, @Nullable Object message) {
    sentToDart.add(new AbstractMap.SimpleEntry<>(channel, message));
  }

  @Override
  public void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /** Delivers a message from Dart; a channel with no handler replies null, as the engine does. */
  public void handleMessageFromDart(@NonNull String channel, @Nullable Object message, @NonNull BinaryReply reply) {
    BinaryMessageHandler handler = handlers.get(channel);
    if (handler == null) {
      reply.reply(null);
    } else {
      handler.onMessage(message, reply);
    }
  }
}
