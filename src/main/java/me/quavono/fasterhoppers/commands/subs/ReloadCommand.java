/*
 * Subcommand that forwards a reload to the plugin's reload method, together with the sender who
 * ran it. It declares the permission string fasterhoppers.command.reload and offers no tab
 * completions.
 */
package me.quavono.fasterhoppers.commands.subs;

import java.util.List;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.commands.SubCommand;

import org.bukkit.command.CommandSender;

/** Handles the reload subcommand. Implements SubCommand interface. */
public class ReloadCommand implements SubCommand {
    private final FasterHoppers plugin;

    public ReloadCommand(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "reload";
    }

    @Override
    public String getPermission() {
        return "fasterhoppers.command.reload";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The sender is passed along so that the reload's reply goes back to whoever ran the
        // command.
        plugin.reload(sender);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Reload takes no arguments, so no completions are offered.
        return List.of();
    }
}
