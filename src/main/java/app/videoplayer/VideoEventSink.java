/*
 * Callbacks a player uses to report its size, duration and rotation, buffering, play-state
 * changes, completion, errors and release.
 */
package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface VideoEventSink {
    void onInitialized(int width, int height, long duration, int rotationDegrees);
    void onCompleted();
    void onBufferingUpdate(long percent);
    void onError(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);
    void onBuffering();
    void onPlayingChanged(boolean isPlaying);
    void onReleased();
}
