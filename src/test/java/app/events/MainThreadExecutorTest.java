/*
 * Checks that MainThreadExecutor queues each command on the main looper instead of running it
 * inline. This holds whether execute is called from another thread or from the main thread.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {

  @Test
  public void runsCommandLaterOnMainThread() throws Exception {
    MainThreadExecutor executor = new MainThreadExecutor();
    List<Thread> ranOn = new ArrayList<>();

    Thread other = new Thread(() -> executor.execute(() -> ranOn.add(Thread.currentThread())));
    other.start();
    other.join();
    executor.execute(() -> ranOn.add(Thread.currentThread()));
    // Nothing has run yet, not even the command submitted on the main thread itself.
    assertTrue(ranOn.isEmpty());

    shadowOf(Looper.getMainLooper()).idle();
    // Idling runs both commands in the order they were submitted, each on the main looper's
    // thread.
    assertEquals(List.of(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), ranOn);
  }
}
