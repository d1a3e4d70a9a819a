/*
 * Part of the stand-in Hytale server: stands in for Hytale's CommandManager. A typed line walks the
 * registered commands by name or alias through their subcommands, then picks the command itself or
 * one of its usage variants by the number of positional arguments; "--name value" fills an optional
 * argument. Every command on the path must pass its permission for the sender.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.Argument;
import com.hypixel.hytale.server.core.command.system.arguments.types.SingleArgumentType;
import com.hypixel.hytale.server.core.command.system.suggestion.SuggestionResult;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.protocol.packets.interface_.ArgCacheInvalidation;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class CommandManager {
    private final List<AbstractCommand> roots = new CopyOnWriteArrayList<>();

    public static CommandManager get() {
        HytaleServer server = HytaleServer.get();
        return server == null ? null : server.getCommandManager();
    }

    public void registerCommand(AbstractCommand command) {
        roots.add(command);
    }

    public void broadcastArgCacheInvalidation(String[] ids) {
        Universe.get().getPlayers()
                .forEach(playerRef -> playerRef.getPacketHandler().write(new ArgCacheInvalidation(ids)));
    }

    /** Runs a typed command line ("/seed show"); the future completes when its work is done. */
    public CompletableFuture<Void> dispatch(PlayerRef sender, String line) {
        List<String> tokens = tokenize(line.substring(1));
        Walk walk = walk(tokens, tokens.size());
        if (walk.command == null) {
            sender.sendMessage(Message.raw("Unknown command: " + line));
            return CompletableFuture.completedFuture(null);
        }
        for (AbstractCommand command : walk.path) {
            if (!permitted(sender, command)) {
                return denied(sender);
            }
        }
        Map<String, String> options = new LinkedHashMap<>();
        List<String> positional = new ArrayList<>();
        for (int index = walk.next; index < tokens.size(); index++) {
            String token = tokens.get(index);
            if (token.startsWith("--") && index + 1 < tokens.size()) {
                options.put(token.substring(2), tokens.get(++index));
            } else {
                positional.add(token);
            }
        }
        AbstractCommand chosen = candidates(walk.command).stream()
                .filter(candidate -> candidate.getRequiredArgs().size() == positional.size())
                .findFirst().orElse(null);
        if (chosen == null) {
            candidates(walk.command).forEach(candidate -> sender.sendMessage(Message.raw("Usage: " + usage(candidate))));
            return CompletableFuture.completedFuture(null);
        }
        if (!permitted(sender, chosen)) {
            return denied(sender);
        }
        Map<Argument<?>, Object> values = new HashMap<>();
        for (int index = 0; index < positional.size(); index++) {
            if (!parse(sender, chosen.getRequiredArgs().get(index), positional.get(index), values)) {
                return CompletableFuture.completedFuture(null);
            }
        }
        for (Map.Entry<String, String> option : options.entrySet()) {
            Argument<?> argument = chosen.getOptionalArgs().get(option.getKey());
            if (argument == null) {
                sender.sendMessage(Message.raw("Unknown option --" + option.getKey() + ". Usage: " + usage(chosen)));
                return CompletableFuture.completedFuture(null);
            }
            if (!parse(sender, argument, option.getValue(), values)) {
                return CompletableFuture.completedFuture(null);
            }
        }
        return chosen.run(new CommandContext(sender, values));
    }

    /** The suggestions for the last, partly typed token of a command line. */
    public List<String> complete(PlayerRef sender, String line) {
        List<String> tokens = tokenize(line.substring(1));
        if (line.endsWith(" ")) {
            tokens.add("");
        }
        String partial = tokens.get(tokens.size() - 1);
        Walk walk = walk(tokens, tokens.size() - 1);
        SuggestionResult result = new SuggestionResult();
        if (walk.command == null) {
            return result.getSuggestions();
        }
        SingleArgumentType<?> type = null;
        String previous = tokens.size() > 1 ? tokens.get(tokens.size() - 2) : "";
        if (previous.startsWith("--") && tokens.size() - 2 >= walk.next) {
            Argument<?> option = walk.command.getOptionalArgs().get(previous.substring(2));
            type = option == null ? null : option.getType();
        } else {
            int typed = (int) tokens.subList(walk.next, tokens.size() - 1).stream().filter(token -> !token.startsWith("--")).count();
            type = candidates(walk.command).stream()
                    .filter(candidate -> candidate.getRequiredArgs().size() > typed)
                    .map(candidate -> (SingleArgumentType<?>) candidate.getRequiredArgs().get(typed).getType())
                    .findFirst().orElse(null);
        }
        if (type != null && type.getSuggestionValueCount() > 0) {
            type.suggest(sender, partial, tokens.size() - 1 - walk.next, result);
        }
        return result.getSuggestions();
    }

    /** Splits on spaces; a "..." span is one token without its double quotes. */
    static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean started = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                started = true;
            } else if (c == ' ' && !quoted) {
                if (started) {
                    tokens.add(token.toString());
                }
                token.setLength(0);
                started = false;
            } else {
                token.append(c);
                started = true;
            }
        }
        if (started) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    private Walk walk(List<String> tokens, int limit) {
        Walk walk = new Walk();
        if (tokens.isEmpty() || limit == 0) {
            return walk;
        }
        walk.command = roots.stream().filter(root -> root.matches(tokens.get(0))).findFirst().orElse(null);
        if (walk.command == null) {
            return walk;
        }
        walk.path.add(walk.command);
        walk.next = 1;
        while (walk.next < limit) {
            String token = tokens.get(walk.next);
            AbstractCommand sub = walk.command.getSubCommands().stream().filter(command -> command.matches(token)).findFirst().orElse(null);
            if (sub == null) {
                break;
            }
            walk.command = sub;
            walk.path.add(sub);
            walk.next++;
        }
        return walk;
    }

    private static List<AbstractCommand> candidates(AbstractCommand command) {
        List<AbstractCommand> candidates = new ArrayList<>();
        candidates.add(command);
        candidates.addAll(command.getUsageVariants());
        return candidates;
    }

    private static boolean permitted(PlayerRef sender, AbstractCommand command) {
        return command.getPermission() == null || PermissionsModule.get().hasPermission(sender.getUuid(), command.getPermission());
    }

    private static CompletableFuture<Void> denied(PlayerRef sender) {
        sender.sendMessage(Message.raw("You do not have permission to use this command."));
        return CompletableFuture.completedFuture(null);
    }

    private static boolean parse(PlayerRef sender, Argument<?> argument, String input, Map<Argument<?>, Object> values) {
        ParseResult parseResult = new ParseResult();
        Object value = argument.getType().parse(input, parseResult);
        if (parseResult.failed()) {
            sender.sendMessage(parseResult.getFailure());
            return false;
        }
        values.put(argument, value);
        return true;
    }

    private static String usage(AbstractCommand command) {
        String required = command.getRequiredArgs().stream().map(argument -> " <" + argument.getName() + ">").collect(Collectors.joining());
        String optional = command.getOptionalArgs().keySet().stream().map(name -> " [--" + name + " <value>]").collect(Collectors.joining());
        return command.getFullName().trim() + required + optional;
    }

    private static final class Walk {
        private AbstractCommand command;
        private final List<AbstractCommand> path = new ArrayList<>();
        private int next;
    }
}
