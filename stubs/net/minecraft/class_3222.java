// Stand-in for Minecraft's server player; not the game's code. A player's uuid comes from its
// name, so it is the same every run.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.ConsoleGame;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1297 {
    private static final class_1299<class_3222> PLAYER = new class_1299<>("Player", 1.8f);

    private final MinecraftServer server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();

    public class_3222(MinecraftServer server, String name) {
        super(PLAYER, server.world(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
    }

    public MinecraftServer server() {
        return server;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /**
     * Ignores overlay, which in Minecraft shows the message above the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        ConsoleGame.out.println("[" + name + "] " + message);
    }

    public PlayerInventory method_31548() {
        return inventory;
    }

    /**
     * Only prints; Minecraft spawns the stack as an item entity in the world.
     */
    public void method_7328(class_1799 stack, boolean throwRandomly) {
        ConsoleGame.out.println("[world] " + name + " drops " + stack);
    }
}
