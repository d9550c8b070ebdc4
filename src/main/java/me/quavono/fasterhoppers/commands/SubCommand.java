/*
 * Contract for fasterhopper subcommands. CommandManager keys each one by getName, checks
 * getPermission first, and passes the full argument array.
 */
package me.quavono.fasterhoppers.commands;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Defines the contract for a subcommand. It includes an onTabComplete method
 * to allow each command to handle its own argument suggestions.
 */
public interface SubCommand {
    String getName();
    String getPermission();
    void execute(CommandSender sender, String[] args);
    List<String> onTabComplete(CommandSender sender, String[] args);
}
