// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier), written for this project's host stand-in.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Stores the builder and returns it, whereas Brigadier builds and returns a LiteralCommandNode
     * and merges a literal that is registered twice; here duplicates stay separate roots, tried in
     * registration order.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Found<S> found = walk(roots, input, 0, new LinkedHashMap<>(), source, failure);
        if (found != null) {
            return found.command().run(new CommandContext<>(source, found.arguments()));
        }
        if (failure.error != null) {
            throw failure.error;
        }
        // Errors carry only a fixed message, without the input and cursor position that
        // Brigadier's built-in exceptions report.
        throw new CommandSyntaxException(failure.incomplete || !failure.known ? UNKNOWN : "Incorrect argument for command");
    }

    /**
     * Brigadier has no such method and completes through getCompletionSuggestions on parse
     * results, which gives a future of Suggestions; this returns plain texts, deduplicated, in the
     * order first found.
     */
    public List<String> getCompletions(String input, S source) {
        Set<String> result = new LinkedHashSet<>();
        complete(roots, input, 0, new LinkedHashMap<>(), source, result);
        return new ArrayList<>(result);
    }

    private Found<S> walk(List<ArgumentBuilder<S, ?>> children, String input, int cursor,
            Map<String, Object> arguments, S source, Failure failure) {
        for (ArgumentBuilder<S, ?> child : children) {
            Map<String, Object> next = new LinkedHashMap<>(arguments);
            int end = child.getRequirement().test(source) ? match(child, input, cursor, next, failure) : -1;
            if (end < 0) {
                continue;
            }
            failure.known = true;
            if (end == input.length()) {
                if (child.getCommand() != null) {
                    return new Found<>(child.getCommand(), next);
                }
                failure.incomplete = true;
            } else if (end + 1 < input.length()) {
                Found<S> found = walk(child.getArguments(), input, end + 1, next, source, failure);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void complete(List<ArgumentBuilder<S, ?>> children, String input, int cursor,
            Map<String, Object> arguments, S source, Set<String> result) {
        List<ArgumentBuilder<S, ?>> visible = children.stream().filter(c -> c.getRequirement().test(source)).toList();
        boolean typing = input.indexOf(' ', cursor) < 0;
        for (ArgumentBuilder<S, ?> child : visible) {
            Map<String, Object> next = new LinkedHashMap<>(arguments);
            int end = match(child, input, cursor, next, null);
            if (end == input.length()) {
                typing = true;
            } else if (end >= 0) {
                complete(child.getArguments(), input, end + 1, next, source, result);
            }
        }
        if (!typing) {
            return;
        }
        String typed = input.substring(cursor);
        for (ArgumentBuilder<S, ?> child : visible) {
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(typed)) {
                    result.add(literal.getLiteral());
                }
                continue;
            }
            RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) child;
            SuggestionProvider<S> provider = argument.getSuggestionsProvider();
            if (provider != null) {
                try {
                    result.addAll(provider.getSuggestions(new CommandContext<>(source, arguments),
                            new SuggestionsBuilder(input, cursor)).join().getList());
                } catch (CommandSyntaxException | CompletionException ignored) {
                    // A failing provider simply offers nothing.
                }
            } else if (argument.getType() instanceof BoolArgumentType) {
                for (String value : List.of("true", "false")) {
                    if (value.startsWith(typed)) {
                        result.add(value);
                    }
                }
            }
        }
    }

    private int match(ArgumentBuilder<S, ?> node, String input, int cursor, Map<String, Object> arguments,
            Failure failure) {
        if (node instanceof LiteralArgumentBuilder<?> literal) {
            int end = cursor + literal.getLiteral().length();
            boolean matches = input.startsWith(literal.getLiteral(), cursor)
                    && (end == input.length() || input.charAt(end) == ' ');
            return matches ? end : -1;
        }
        RequiredArgumentBuilder<?, ?> argument = (RequiredArgumentBuilder<?, ?>) node;
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        try {
            Object value = argument.getType().parse(reader);
            if (reader.canRead() && reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            }
            arguments.put(argument.getName(), value);
            return reader.getCursor();
        } catch (CommandSyntaxException e) {
            if (failure != null && failure.error == null) {
                failure.error = e;
            }
            return -1;
        }
    }

    private record Found<S>(Command<S> command, Map<String, Object> arguments) {
    }

    private static final class Failure {
        private CommandSyntaxException error;
        private boolean incomplete;
        private boolean known;
    }
}
