/*
 * Holds the permission node strings for the seed command tree. Sub-command nodes extend the base
 * node "seedplugin.commands.seed" by dot-separated segments, and the two ".other" nodes extend
 * their copy and show nodes by one more segment. Only the warps UI node is registered explicitly,
 * in plugin setup.
 */
package com.dalrino.worldseedplugin.common;

public class PermissionNodes {
    public static final String COMMAND_SEED = "seedplugin.commands.seed";
    public static final String COMMAND_SEED_POSITION = "seedplugin.commands.seed.position";
    public static final String COMMAND_SEED_TELEPORT = "seedplugin.commands.seed.teleport";
    public static final String COMMAND_SEED_INVISIBILITY = "seedplugin.commands.seed.invisibility";
    public static final String COMMAND_SEED_LIST = "seedplugin.commands.seed.list";
    public static final String COMMAND_SEED_DELETE = "seedplugin.commands.seed.delete";
    public static final String COMMAND_SEED_UNLOAD = "seedplugin.commands.seed.unload";
    public static final String COMMAND_SEED_COPY = "seedplugin.commands.seed.copy";
    public static final String COMMAND_SEED_COPY_OTHER = "seedplugin.commands.seed.copy.other";
    public static final String COMMAND_SEED_CREATE = "seedplugin.commands.seed.create";
    public static final String COMMAND_SEED_SHOW = "seedplugin.commands.seed.show";
    public static final String COMMAND_SEED_SHOW_OTHER = "seedplugin.commands.seed.show.other";
    public static final String COMMAND_SEED_POSITION_COPY = "seedplugin.commands.seed.position.copy";
    /**
     * The last segment is "rtp", not the constant's spelled-out name, so match the string when
     * granting this node.
     */
    public static final String COMMAND_SEED_RANDOM_TELEPORT = "seedplugin.commands.seed.rtp";
    public static final String COMMAND_SEED_WARPS = "seedplugin.commands.seed.warps";
    public static final String COMMAND_SEED_WARPS_USE = "seedplugin.commands.seed.warps.use";
    public static final String COMMAND_SEED_WARPS_SET = "seedplugin.commands.seed.warps.set";
    public static final String COMMAND_SEED_WARPS_DELETE = "seedplugin.commands.seed.warps.delete";
    /**
     * Passed to PermissionsModule.registerPermission in WorldSeedPlugin.setup.
     */
    public static final String COMMAND_SEED_WARPS_UI = "seedplugin.commands.seed.warps.ui";
}
