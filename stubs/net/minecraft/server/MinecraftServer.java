// Stand-in for the Minecraft server; not the game's code.
package net.minecraft.server;

import net.minecraft.GameThreadExecutor;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer extends GameThreadExecutor {
    /**
     * Holds a single world, unlike Minecraft's server, which keeps one per dimension.
     */
    private final class_3218 world = new class_3218();
    private final class_3324 playerManager = new class_3324();
    private final ServerServices services = new ServerServices(new ProfileCache());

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
