// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
