// Stand-in for Brigadier's CommandDispatcher: registers the tree, parses input, executes, completes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /**
     * Runs only the single built context's command; Brigadier's execute also follows redirects and
     * forks and reports results to a result consumer.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().isRangeEmpty())
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null)
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(source, root, command.getCursor()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                try {
                    child.parse(reader, context);
                } catch (RuntimeException ex) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException().createWithContext(reader, ex.getMessage());
                }
                if (reader.canRead() && reader.peek() != ' ')
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            // The parse always descends into the child; Brigadier first checks child.getRedirect()
            // and, when one is set, continues parsing from the redirect target.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(contextSoFar, originalReader, errors);
        // Prefer a parse that used all the input, then one without errors.
        potentials.sort((a, b) -> {
            int byRest = Boolean.compare(a.getReader().canRead(), b.getReader().canRead());
            return byRest != 0 ? byRest : Boolean.compare(!a.getExceptions().isEmpty(), !b.getExceptions().isEmpty());
        });
        return potentials.get(0);
    }

    /** Completions for the end of the parsed input, from the usable children of the node before the cursor. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int cursor = parse.getReader().getTotalLength();
        CommandContextBuilder<S> context = parse.getContext();
        CommandContextBuilder.SuggestionContext<S> at = context.findSuggestionContext(cursor);
        int start = Math.min(at.startPos(), cursor);
        String fullInput = parse.getReader().getString();
        String truncated = fullInput.substring(0, cursor);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : at.parent().getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                // Each child's suggestions are joined here one at a time; Brigadier keeps the
                // futures and merges them once all of them complete.
                all.add(child.listSuggestions(context.build(truncated), new SuggestionsBuilder(truncated, start)).join());
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot run for this source offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(fullInput, all));
    }
}
