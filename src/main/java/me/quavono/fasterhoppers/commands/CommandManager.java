/*
 * Routes the fasterhopper command to subcommands kept in a map keyed by name. The first argument
 * is lowercased and looked up. No argument, "help", or an unknown name all show the help listing,
 * and a known name runs only if the sender has that subcommand's permission. The full argument
 * array, including the subcommand name, is passed on for both execution and tab completion.
 */
package me.quavono.fasterhoppers.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.commands.subs.GiveCommand;
import me.quavono.fasterhoppers.commands.subs.RecipesCommand;
import me.quavono.fasterhoppers.commands.subs.ReloadCommand;
import me.quavono.fasterhoppers.commands.subs.SettingsCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages all plugin commands. This class handles registration and routing of
 * subcommands, as well as tab completion and permission checking.
 */
public class CommandManager implements CommandExecutor, TabCompleter {

    private final FasterHoppers plugin;
    // Registered subcommands by name
    private final Map<String, SubCommand> subCommands = new HashMap<>();

    public CommandManager(FasterHoppers plugin) {
        this.plugin = plugin;
        // Lookups use lowercased input, so a subcommand can only be reached if getName returns a
        // lowercase name.
        registerSubCommand(new SettingsCommand(plugin));
        registerSubCommand(new GiveCommand(plugin));
        registerSubCommand(new ReloadCommand(plugin));
        registerSubCommand(new RecipesCommand(plugin));
    }

    /**
     * Registers a subcommand under its name in the command map.
     *
     * @param cmd The subcommand instance to register.
     */
    private void registerSubCommand(SubCommand cmd) {
        // A second subcommand with the same name replaces the first.
        subCommands.put(cmd.getName(), cmd);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        // Locale.ROOT keeps case mapping independent of the server locale, for example avoiding
        // the Turkish dotless i.
        String subName = args[0].toLowerCase(Locale.ROOT);

        // Checked before the map lookup, so a subcommand registered as "help" could never run.
        if (subName.equals("help")) {
            sendHelpMessage(sender);
            return true;
        }

        SubCommand sub = subCommands.get(subName);
        // Every path returns true, so Bukkit never prints the usage text from the plugin
        // descriptor.
        if (sub == null) {
            sendHelpMessage(sender);
            return true;
        }

        if (!sender.hasPermission(sub.getPermission())) {
            plugin.getMessageManager().sendMessage(sender, "no_permission");
            return true;
        }

        // args[0] is still the subcommand name, so subcommands read their own arguments starting
        // at index 1.
        sub.execute(sender, args);
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Only subcommands the sender may use, plus help, are offered. copyPartialMatches keeps
        // the options that start with the typed prefix, ignoring case. The order follows HashMap
        // iteration.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            List<String> options = new ArrayList<>();
            // Add the names of the subcommands the sender may use
            for (SubCommand sub : subCommands.values()) {
                if (sender.hasPermission(sub.getPermission())) {
                    options.add(sub.getName());
                }
            }
            options.add("help");
            StringUtil.copyPartialMatches(args[0], options, completions);
            return completions;
        }

        // Later arguments are delegated only when the subcommand exists and the sender holds its
        // permission.
        if (args.length > 1) {
            SubCommand sub = subCommands.get(args[0].toLowerCase(Locale.ROOT));
            if (sub != null && sender.hasPermission(sub.getPermission())) {
                return sub.onTabComplete(sender, args);
            }
        }
        // Returns an empty list rather than null, because null makes Bukkit fall back to
        // suggesting player names.
        return List.of();
    }

    /**
     * Sends the help message to the command sender, listing available commands
     * based on the sender's permissions.
     *
     * @param sender The command sender.
     */
    private void sendHelpMessage(CommandSender sender) {
        // Each help line is gated by a fixed permission string rather than by the subcommands'
        // getPermission. The header and the help line are always sent, and sethopperspeed is
        // listed even though a different executor handles it.
        plugin.getMessageManager().sendMessage(sender, "help_header");
        if (sender.hasPermission("fasterhoppers.command.settings")) plugin.getMessageManager().sendMessage(sender, "help_settings");
        if (sender.hasPermission("fasterhoppers.command.give")) plugin.getMessageManager().sendMessage(sender, "help_give");
        if (sender.hasPermission("fasterhoppers.command.recipes")) plugin.getMessageManager().sendMessage(sender, "help_recipes");
        if (sender.hasPermission("fasterhoppers.command.sethopperspeed")) plugin.getMessageManager().sendMessage(sender, "help_sethopperspeed");
        if (sender.hasPermission("fasterhoppers.command.reload")) plugin.getMessageManager().sendMessage(sender, "help_reload");
        plugin.getMessageManager().sendMessage(sender, "help_help");
    }
}
