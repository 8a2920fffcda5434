/*
 * Offers the names of currently online players as completions for a command argument, keeping
 * those that match what has been typed so far.
 */
package com.valvorio;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.server.MinecraftServer;

public class PlayerNameSuggestionProvider implements SuggestionProvider<class_2168> {
    @Override
    public CompletableFuture<Suggestions> getSuggestions(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        MinecraftServer server = context.getSource().method_9211(); // Get the MinecraftServer instance

        // Suggest the names of online players matching the typed input
        server.method_3760().method_14571().stream().map(player -> player.method_5477().getString()).filter(name -> class_2172.method_27136(builder.getRemaining(), name)).forEach(builder::suggest);
        // The names are gathered from the player list when the request is made, so the returned
        // future is already complete.
        return builder.buildFuture();
    }
}
