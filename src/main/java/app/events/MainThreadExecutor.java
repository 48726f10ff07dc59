package app.events;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.threading.HandlerFactory;

import java.util.concurrent.Executor;

/**
 * An implementation of {@link Executor} that executes runnables on the main thread.
 */
public class MainThreadExecutor implements Executor {

    @NonNull
    public final Handler handler = HandlerFactory.createHandler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
        // post returns at once, so the command runs later on the handler's looper, even when
        // called from that thread.
        handler.post(command);
    }

}
