// Stand-in for Fabric API's server command registration callback; not Fabric's code.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
            listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

    /**
     * Both typed Object here, unlike Fabric API's specific types.
     */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
