/*
 * Provides the recipes subcommand, which opens a new RecipeGUI for a player sender and replies
 * with the players_only message to any other sender, such as the console. A fresh GUI object is
 * built on every call. No tab completions are offered.
 */
package me.quavono.fasterhoppers.commands.subs;

import java.util.List;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.commands.SubCommand;
import me.quavono.fasterhoppers.gui.guis.RecipeGUI;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Handles the recipes subcommand. Implements SubCommand interface. */
public class RecipesCommand implements SubCommand {
    private final FasterHoppers plugin;

    public RecipesCommand(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "recipes";
    }

    @Override
    public String getPermission() {
        return "fasterhoppers.command.recipes";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Only a Player can be shown the GUI's inventory view, which is why other senders get a
        // message instead.
        if (sender instanceof Player player) {
            new RecipeGUI(plugin).open(player);
        } else {
            plugin.getMessageManager().sendMessage(sender, "players_only");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return List.of();
    }
}
