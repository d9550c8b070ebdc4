// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
