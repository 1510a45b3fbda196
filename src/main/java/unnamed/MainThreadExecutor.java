package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Hands tasks to the main thread: deliveries to listeners, finishing activities. */
public class MainThreadExecutor {
    public static void execute(Runnable task) {
        execute(task, true);
    }

    public static void execute(Runnable task, boolean runNowOnMainThread) {
        // Runs inline only when allowed and already on the main thread. Otherwise it posts, and
        // the task runs after the current main-thread work.
        if (runNowOnMainThread && Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
