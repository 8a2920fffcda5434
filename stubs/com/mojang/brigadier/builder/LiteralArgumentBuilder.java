// Stand-in for Brigadier's literal builder; not Brigadier's code.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String name;

    private LiteralArgumentBuilder(String name) {
        this.name = name;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * Brigadier calls this getLiteral.
     */
    public String getName() {
        return name;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }
}
