// Stand-in for Brigadier's dispatcher, written from the mod's calls; not Brigadier's code. It runs a
// typed line through the registered literal and argument nodes and completes a partly typed one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // This stores the builder itself as a root node and returns it; Brigadier's register
        // builds and returns a LiteralCommandNode.
        roots.add(command);
        return command;
    }

    /** True when the line's first word names a registered command. */
    public boolean hasCommand(String input) {
        // Brigadier's dispatcher has no such method.
        String first = input.trim().split(" +")[0];
        return roots.stream().anyMatch(node -> node instanceof LiteralArgumentBuilder<?> literal && literal.getName().equals(first));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String token : input.trim().split(" +")) {
            node = step(children, token, arguments);
            if (node == null) {
                throw new CommandSyntaxException(children == roots ? "Unknown command: " + token : "Incorrect argument for command: " + token);
            }
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The child that takes the token: a literal of that name first, else an argument. */
    private ArgumentBuilder<S, ?> step(List<ArgumentBuilder<S, ?>> children, String token, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getName().equals(token)) {
                return child;
            }
        }
        // Only the first argument child is tried, and its parse failure is thrown, whereas
        // Brigadier tries each argument child.
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                arguments.put(argument.getName(), argument.getType().parse(token));
                return child;
            }
        }
        return null;
    }

    /** Completions for the last, partly typed word of the line. */
    public Suggestions getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        String done = input.substring(0, start).trim();
        try {
            for (String token : done.isEmpty() ? new String[0] : done.split(" +")) {
                ArgumentBuilder<S, ?> node = step(children, token, arguments);
                if (node == null) {
                    return new Suggestions(List.of());
                }
                children = node.getChildren();
            }
        } catch (CommandSyntaxException e) {
            return new Suggestions(List.of());
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getName().startsWith(builder.getRemaining())) {
                    builder.suggest(literal.getName());
                }
            } else if (((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider() != null) {
                try {
                    ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider()
                            .getSuggestions(new CommandContext<>(source, arguments), builder).join();
                } catch (CommandSyntaxException e) {
                    // no completions from a provider that fails
                }
            }
        }
        return builder.buildFuture().join();
    }
}
