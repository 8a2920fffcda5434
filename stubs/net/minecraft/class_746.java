// Stand-in for Minecraft's client player: the client's view of its server player; not the game's
// code.
package net.minecraft;

import java.util.UUID;

public class class_746 {
    public final class_3222 serverPlayer;

    public class_746(class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public UUID method_5667() {
        return serverPlayer.method_5667();
    }

    public void method_7353(class_2561 message, boolean overlay) {
        serverPlayer.method_7353(message, overlay);
    }

    public PlayerInventory method_31548() {
        return serverPlayer.method_31548();
    }
}
