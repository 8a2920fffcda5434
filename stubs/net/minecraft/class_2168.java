// Stand-in for Minecraft's command source; not the game's code. A null entity is the console.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.ConsoleGame;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;

    public class_2168(MinecraftServer server, class_1297 entity) {
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // This stub ignores broadcastToOps, unlike the game, which may also relay the feedback to
        // operators when it is true.
        ConsoleGame.out.println(prefix() + feedback.get());
    }

    public void method_9213(class_2561 error) {
        ConsoleGame.out.println(prefix() + "error: " + error);
    }

    private String prefix() {
        return "[" + (entity == null ? "console" : entity.method_5477().getString()) + "] ";
    }
}
