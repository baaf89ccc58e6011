// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input words and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    /**
     * A char here; in Brigadier, ARGUMENT_SEPARATOR is the String " " and the char form is
     * ARGUMENT_SEPARATOR_CHAR.
     */
    public static final char ARGUMENT_SEPARATOR = ' ';
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    // Registering a literal whose name already exists merges it into the existing node.
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Returns the node now in the tree, which after a merge is the existing one; Brigadier
        // returns the freshly built node.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        int start = input.getCursor();
        Match<S> match = walk(root, input, source, new HashMap<>(), failure);
        if (match == null) {
            if (failure.argumentError != null) throw failure.argumentError;
            input.setCursor(failure.furthest < 0 ? start : failure.furthest);
            throw UNKNOWN.createWithContext(input);
        }
        // Nodes here have no redirects or forks, so the matched command runs once with one
        // context.
        return match.command.run(new CommandContext<>(source, input.getString(), match.arguments, match.command));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    // Remembers where parsing got furthest and the argument error seen furthest along.
    private static final class Failure {
        int furthest = -1;
        int argumentAt = -1;
        CommandSyntaxException argumentError;
    }

    // Tries the children of node against the rest of the input, literals before arguments,
    // backtracking when a branch does not end on a command.
    private Match<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            Failure failure) {
        failure.furthest = Math.max(failure.furthest, reader.getCursor());
        if (!reader.canRead()) return node.getCommand() == null ? null : new Match<>(node.getCommand(), arguments);
        if (node != root) {
            if (reader.peek() != ARGUMENT_SEPARATOR) return null;
            reader.skip();
            if (!reader.canRead()) return null;
        }
        int start = reader.getCursor();
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                // Literals and arguments are both tried, with backtracking; Brigadier tries
                // arguments only when no literal matches the word.
                if ((child instanceof LiteralCommandNode) != (pass == 0) || !child.canUse(source)) continue;
                reader.setCursor(start);
                Map<String, Object> next = arguments;
                if (child instanceof LiteralCommandNode<S> literal) {
                    int end = reader.getString().indexOf(ARGUMENT_SEPARATOR, start);
                    if (end < 0) end = reader.getString().length();
                    if (!reader.getString().substring(start, end).equals(literal.getLiteral())) continue;
                    reader.setCursor(end);
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                            throw new SimpleCommandExceptionType(new LiteralMessage(
                                    "Expected whitespace to end one argument, but found trailing data"))
                                    .createWithContext(reader);
                        }
                        next = new HashMap<>(arguments);
                        next.put(argument.getName(), value);
                    } catch (CommandSyntaxException e) {
                        if (start > failure.argumentAt) {
                            failure.argumentAt = start;
                            failure.argumentError = e;
                        }
                        continue;
                    }
                } else {
                    continue;
                }
                Match<S> match = walk(child, reader, source, next, failure);
                if (match != null) return match;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
