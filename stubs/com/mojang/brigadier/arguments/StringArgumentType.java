// Stand-in for Brigadier's string argument; not Brigadier's code.
package com.mojang.brigadier.arguments;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    /** A word, with surrounding quotes taken off. */
    @Override
    public String parse(String token) {
        return token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"") ? token.substring(1, token.length() - 1) : token;
    }
}
