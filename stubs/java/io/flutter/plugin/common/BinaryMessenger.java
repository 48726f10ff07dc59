// Stand-in for Flutter's BinaryMessenger (stubs/, see README). Messages are objects instead of
// encoded bytes. A method call's reply is the envelope the standard codec would encode: a
// one-element list [result] for success, [code, message, details] for an error, null when the
// method is not implemented. An event is [event] or [code, message, details]; null ends a stream.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface BinaryMessenger {
  interface BinaryMessageHandler {
    void onMessage(@Nullable Object message, @NonNull BinaryReply reply);
  }

  interface BinaryReply {
    void reply(@Nullable Object reply);
  }

  void send(@NonNull String channel, @Nullable Object message);

  void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler);
}
