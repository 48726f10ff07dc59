package app.events;

import androidx.annotation.NonNull;

public final class Dispatcher {

    /**
     * Runs a command, at a time and on a thread that the implementation chooses.
     */
    public interface Executor2 {
        void execute(@NonNull Runnable command);
    }
}
