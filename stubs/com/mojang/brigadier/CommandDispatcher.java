// Stand-in for the command library's dispatcher, for running the mod here.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses a line word by word down the registered trees and runs the command where it ends. */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String line, S source) throws CommandSyntaxException {
        // Splits the line on whitespace and takes, for each word, the first child in registration
        // order that accepts it. Brigadier reads with a string reader, so it can parse quoted or
        // multi-word arguments.
        String[] tokens = line.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> level = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String token : tokens) {
            ArgumentBuilder<S, ?> match = null;
            CommandSyntaxException failure = null;
            for (ArgumentBuilder<S, ?> child : level) {
                try {
                    Object value = child.accept(token);
                    if (value == null) continue;
                    if (child.argumentName() != null) args.put(child.argumentName(), value);
                    match = child;
                    break;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (match == null) {
                if (failure != null) throw failure;
                throw new CommandSyntaxException("Unknown or incomplete command: " + line);
            }
            node = match;
            level = match.getChildren();
        }
        if (node == null || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
