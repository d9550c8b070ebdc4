// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the ticks that the host advances, and asynchronous tasks on threads of their own. */
public class BukkitScheduler {
    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> asyncTasks = new ArrayList<>();
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { runTaskTimer(plugin, task, delay, 0); }

    public synchronized void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    public synchronized void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        Thread thread = new Thread(task, plugin.getName() + " async task");
        thread.setDaemon(true);
        asyncTasks.add(thread);
        thread.start();
    }

    /** The host's part: advances one tick and runs the tasks that fall due, in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due > currentTick) continue;
                due.add(task);
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
            }
        }
        due.forEach(t -> t.runnable.run());
    }

    /** The host's part: waits until every asynchronous task has finished. */
    public void awaitAsyncTasks() throws InterruptedException {
        for (Thread thread : new ArrayList<>(asyncTasks)) thread.join();
    }
}
