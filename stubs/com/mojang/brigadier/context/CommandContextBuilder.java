// Stand-in for Brigadier's CommandContextBuilder: what parsing has matched so far (nodes, ranges, arguments).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    /** One matched node and the input range it covered. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {}
    /** The node whose children complete the text at a cursor, and where their text starts. */
    public record SuggestionContext<S>(CommandNode<S> parent, int startPos) {}

    private final S source;
    private final CommandNode<S> rootNode;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;
    private int start, end;

    public CommandContextBuilder(S source, CommandNode<S> rootNode, int start) {
        this.source = source;
        this.rootNode = rootNode;
        this.start = this.end = start;
    }

    public S getSource() { return source; }
    public boolean isRangeEmpty() { return start == end; }

    public CommandContextBuilder<S> withArgument(String name, Object value) { arguments.put(name, value); return this; }
    public CommandContextBuilder<S> withCommand(Command<S> command) { this.command = command; return this; }
    public CommandContextBuilder<S> withNode(CommandNode<S> node, int nodeStart, int nodeEnd) {
        nodes.add(new ParsedNode<>(node, nodeStart, nodeEnd));
        start = Math.min(start, nodeStart);
        end = Math.max(end, nodeEnd);
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode, start);
        copy.end = end;
        copy.command = command;
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        return copy;
    }

    public CommandContext<S> build(String input) { return new CommandContext<>(source, input, Map.copyOf(arguments), command); }

    /**
     * A cursor before the range start falls through and still returns a context here, while
     * Brigadier throws IllegalStateException; Brigadier also first defers to a child context from
     * a redirect, which this stub never has.
     */
    public SuggestionContext<S> findSuggestionContext(int cursor) {
        if (end < cursor) {
            if (!nodes.isEmpty()) {
                ParsedNode<S> last = nodes.get(nodes.size() - 1);
                return new SuggestionContext<>(last.node(), last.end() + 1);
            }
            return new SuggestionContext<>(rootNode, start);
        }
        CommandNode<S> prev = rootNode;
        for (ParsedNode<S> n : nodes) {
            if (n.start() <= cursor && cursor <= n.end()) return new SuggestionContext<>(prev, n.start());
            prev = n.node();
        }
        return new SuggestionContext<>(prev, start);
    }
}
