// Stand-in for Fabric API's living entity events; not Fabric's code.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.DamageSource;
import net.minecraft.class_1297;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, source) -> listeners.forEach(l -> l.afterDeath(entity, source)));

    private ServerLivingEntityEvents() {
    }

    public interface AfterDeath {
        /**
         * Fabric API types entity as a living entity.
         */
        void afterDeath(class_1297 entity, DamageSource source);
    }
}
