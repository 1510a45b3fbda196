package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks off the main thread: network calls and waits. */
public class WorkerThreadRunner {
    /**
     * Unbounded pool: each task starts at once, reusing idle threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void run(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void execute(Runnable task) {
        run(task);
    }
}
