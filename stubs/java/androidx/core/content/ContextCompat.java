// Stand-in for androidx.core's ContextCompat (stubs/, see README): hands on to the framework.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

public class ContextCompat {
  public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
    return context.checkPermission(permission, Process.myPid(), Process.myUid());
  }
}
