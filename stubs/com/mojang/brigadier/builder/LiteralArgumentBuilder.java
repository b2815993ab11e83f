// Stand-in for the command library's literal builder, for running the mod here.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    /**
     * Public in this stub, unlike Brigadier, where this constructor is protected.
     */
    public LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public Object accept(String token) { return literal.equals(token) ? token : null; }

    @Override
    public String argumentName() { return null; }
}
