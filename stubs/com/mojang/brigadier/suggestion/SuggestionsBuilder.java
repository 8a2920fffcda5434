// Stand-in for Brigadier's suggestions builder; not Brigadier's code.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Unlike Brigadier, this stub still adds a suggestion that equals the text already typed.
        if (!suggestions.contains(text)) {
            suggestions.add(text);
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(suggestions));
    }
}
