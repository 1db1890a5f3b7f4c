// Stand-in for Brigadier's CommandDispatcher: keeps the command tree, parses input against it (literals first, then arguments in registration order, honouring requires()), runs the matching command and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Handles only plain command trees: there are no redirects, forks or ambiguity checks, all of
 * which Brigadier's own dispatcher supports.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses the input, runs the command it names and returns its result; bad input is a CommandSyntaxException. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parse.node == null) throw parse.error;
        return parse.node.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    private static CommandSyntaxException further(CommandSyntaxException best, CommandSyntaxException e) {
        return best == null || e.getCursor() > best.getCursor() ? e : best;
    }

    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(r, args);
                if (r.canRead() && r.peek() != ' ') {
                    throw r.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                best = further(best, e);
                continue;
            }
            if (r.canRead(2)) {
                r.skip();
                Parse<S> sub = parse(child, r, source, args);
                if (sub.node != null) return sub;
                best = further(best, sub.error);
            } else if (r.canRead()) {
                best = further(best, r.error("Incorrect argument for command"));
            } else if (child.getCommand() != null) {
                return new Parse<>(child, args, null);
            } else {
                best = further(best, r.error("Unknown or incomplete command, see below for error"));
            }
        }
        if (best == null) {
            // Brigadier words its unknown-command error as "Unknown command"; this text is
            // Minecraft's wording instead.
            best = reader.error(node == root || !reader.canRead()
                    ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
        }
        return new Parse<>(null, arguments, best);
    }

    /** Completions for the last (partial) word of the input: matching literals and the arguments' suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Takes the raw input string, while Brigadier's method takes parse results and an optional
        // cursor; here the word after the last space is always the one being completed.
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        Parse<S> at = start == 0 ? new Parse<>(root, new LinkedHashMap<>(), null)
                : nodeBefore(root, new StringReader(input), source, new LinkedHashMap<>(), start - 1);
        if (at == null) return builder.buildFuture();
        String partial = builder.getRemainingLowerCase();
        for (CommandNode<S> child : at.node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(partial)) builder.suggest(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    argument.getCustomSuggestions().getSuggestions(new CommandContext<>(source, input, at.arguments), builder).join();
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return builder.buildFuture();
    }

    private Parse<S> nodeBefore(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, int end) {
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(r, args);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (r.getCursor() == end) return new Parse<>(child, args, null);
            if (r.getCursor() < end && r.canRead(2) && r.peek() == ' ') {
                r.skip();
                Parse<S> sub = nodeBefore(child, r, source, args, end);
                if (sub != null) return sub;
            }
        }
        return null;
    }
}
