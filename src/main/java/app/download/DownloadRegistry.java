/*
 * Keeps a static map from a download's name to a two-element array holding its Future and its
 * DownloadTask. Tasks run on one shared single-thread executor, so downloads run one at a time in
 * the order they were submitted. DownloadTask also removes entries itself, on success and on HTTP
 * or disk errors.
 */
package app.download;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class DownloadRegistry {

    public static final HashMap<String, Object[]> activeTasks = new HashMap<>();
    public static ExecutorService executor = null;

    public static void execute(DownloadTask task) {

        // A new executor is created on first use or after the previous one has terminated.
        if (executor == null || executor.isTerminated())
            executor = Executors.newSingleThreadExecutor();

        Future future = executor.submit(task);
        // A second task with the same name replaces the map entry, so a later cancel reaches only
        // the newer task.
        activeTasks.put(task.download.name, new Object[]{future, task});
    }

    public static void cancel(String id) {

        final Object[] futureTask = activeTasks.get(id);
        Future future = null;
        DownloadTask task = null;

        if (futureTask != null) {
            future = (Future) futureTask[0];
            task = (DownloadTask) futureTask[1];
        }
        if (future != null) {
            // Future.cancel(true) may interrupt the running thread. task.cancel(true) then sets
            // the flag that the read loop checks, without a toast. An unknown id finds nothing,
            // and the remove does nothing.
            future.cancel(true);
        }
        if (task != null) {
            task.cancel(true);
        }

        activeTasks.remove(id);
    }
}
