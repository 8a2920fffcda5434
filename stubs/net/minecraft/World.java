// Stand-in for Minecraft's world, which ticks its entities; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.ConsoleGame;

public class World {
    private final List<class_1297> entities = new ArrayList<>();

    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        if (entity.nameTag() != null) {
            ConsoleGame.out.printf("[world] name tag %s appears at %.1f %.1f %.1f%n", entity.nameTag(),
                    entity.method_23317(), entity.method_23318(), entity.method_23321());
        }
        return true;
    }

    /** Ticks every entity and drops the removed ones. */
    public void tickEntities() {
        for (class_1297 entity : new ArrayList<>(entities)) {
            entity.method_5773();
            if (entity.isRemoved()) {
                entities.remove(entity);
                if (entity.nameTag() != null) {
                    ConsoleGame.out.println("[world] name tag " + entity.nameTag() + " goes");
                }
            }
        }
    }
}
