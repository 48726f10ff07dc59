/*
 * Wraps a Looper in a Handler, so work posted through it runs on that looper's thread.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class HandlerFactory {

    @NonNull
    public static Handler createHandler(@NonNull Looper looper) {
        return new Handler(looper);
    }
}
