// Stand-in for the game's thread executor, shared by the server and the client; not the game's
// code. A task from the game thread runs at once; one from another thread waits for its next tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameThreadExecutor {
    private Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public void setGameThread(Thread thread) {
        this.gameThread = thread;
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
