/*
 * Part of the stand-in Hytale server: stands in for Hytale's AbstractCommand: a named command (or a
 * nameless usage variant of one) with aliases, a permission node, subcommands, usage variants and
 * arguments.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.SingleArgumentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public abstract class AbstractCommand {
    private final String name;
    private final String description;
    private final List<String> aliases = new ArrayList<>();
    private final List<AbstractCommand> subCommands = new ArrayList<>();
    private final List<AbstractCommand> usageVariants = new ArrayList<>();
    private final List<RequiredArg<?>> requiredArgs = new ArrayList<>();
    private final Map<String, OptionalArg<?>> optionalArgs = new LinkedHashMap<>();
    private AbstractCommand parent;
    private String permission;

    protected AbstractCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /** A usage variant: it has no name of its own. */
    protected AbstractCommand(String description) {
        this(null, description);
    }

    /** Runs the command with its parsed arguments; completes when its work is done. */
    public abstract CompletableFuture<Void> run(CommandContext context);

    public void requirePermission(String permission) {
        this.permission = permission;
    }

    public void addAliases(String... aliases) {
        this.aliases.addAll(List.of(aliases));
    }

    public void addSubCommand(AbstractCommand command) {
        command.parent = this;
        subCommands.add(command);
    }

    public void addUsageVariant(AbstractCommand command) {
        command.parent = this;
        usageVariants.add(command);
    }

    public <T> RequiredArg<T> withRequiredArg(String name, String description, SingleArgumentType<T> type) {
        RequiredArg<T> argument = new RequiredArg<>(name, description, type);
        requiredArgs.add(argument);
        return argument;
    }

    public <T> OptionalArg<T> withOptionalArg(String name, String description, SingleArgumentType<T> type) {
        OptionalArg<T> argument = new OptionalArg<>(name, description, type);
        optionalArgs.put(name, argument);
        return argument;
    }

    public boolean matches(String token) {
        return token.equalsIgnoreCase(name) || aliases.stream().anyMatch(token::equalsIgnoreCase);
    }

    public String getDescription() {
        return description;
    }

    /** "/seed warps set" for the set command under warps under seed. */
    public String getFullName() {
        String own = name == null ? "" : name;
        return parent == null ? "/" + own : parent.getFullName() + " " + own;
    }

    public String getPermission() {
        return permission;
    }

    public List<AbstractCommand> getSubCommands() {
        return subCommands;
    }

    public List<AbstractCommand> getUsageVariants() {
        return usageVariants;
    }

    public List<RequiredArg<?>> getRequiredArgs() {
        return requiredArgs;
    }

    public Map<String, OptionalArg<?>> getOptionalArgs() {
        return optionalArgs;
    }
}
