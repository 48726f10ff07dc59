package app.events;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.threading.HandlerFactory;

/**
 * An implementation of {@link Dispatcher.Executor2} that executes runnables on the main thread.
 */
public class MainThreadExecutor implements Dispatcher.Executor2 {

    @NonNull
    public final Handler handler = HandlerFactory.createHandler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
        // post returns at once, so the command runs later on the handler's looper, even when
        // called from that thread.
        handler.post(command);
    }

}
