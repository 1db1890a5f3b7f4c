// Stand-in for Brigadier's CommandNode: a node of the command tree with children, a requirement and an optional command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Parses this node's part of the input at the reader's cursor, storing any argument value. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds a child; a child of the same name is merged with it (its command replaced, its children added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }

    /** The children worth trying at the reader's cursor: a literal naming the next word alone, else the arguments. */
    public List<CommandNode<S>> getRelevantNodes(StringReader reader) {
        int start = reader.getCursor();
        int end = start;
        String text = reader.getString();
        while (end < text.length() && text.charAt(end) != ' ') end++;
        CommandNode<S> literal = children.get(text.substring(start, end));
        List<CommandNode<S>> result = new ArrayList<>();
        if (literal instanceof LiteralCommandNode) {
            result.add(literal);
            return result;
        }
        for (CommandNode<S> child : children.values()) {
            if (child instanceof ArgumentCommandNode) result.add(child);
        }
        return result;
    }
}
