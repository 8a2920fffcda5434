// Stand-in for Fabric API's client command registration callback; not Fabric's code.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess) ->
            listeners.forEach(l -> l.register(dispatcher, registryAccess)));

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
