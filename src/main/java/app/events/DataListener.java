/*
 * Callback contract for receiving byte-buffer payloads per channel, either bare or tagged with a
 * stream name and an error counter.
 */
package app.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface DataListener {

    void onData(int channel, @Nullable ByteBuffer data);

    void onDataReceived(@NonNull String streamName, @Nullable ByteBuffer payload, int channel, long errorCounter);
}
