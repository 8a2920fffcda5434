// Stand-in for the Minecraft server; not the game's code. Tasks from other threads wait for the
// game thread's next tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3218 world = new class_3218();
    private final class_3324 playerManager = new class_3324();
    private final ServerServices services = new ServerServices(new ProfileCache());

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

    public class_3324 method_3760() {
        return playerManager;
    }

    public ServerServices method_73550() {
        return services;
    }

    public class_3218 world() {
        return world;
    }
}
