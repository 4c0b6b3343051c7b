package jaldevel.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs background tasks one after another, in the order they were added, on a single daemon thread
 * that is started with the first task. A failing task is logged and the queue goes on.
 */
public final class TaskQueue {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TaskQueue");
        thread.setDaemon(true);
        return thread;
    });

    private TaskQueue() {
    }

    public static void addTask(final Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException ex) {
                Logger.getLogger(TaskQueue.class.getName()).log(Level.WARNING, null, ex);
            }
        });
    }
}
