// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    private final List<Component> messages = new ArrayList<>();

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public boolean hasPermission(String name) { return Bukkit.getServer().hasPermission(null, name, true); }

    @Override
    public void sendMessage(Component message) { messages.add(message); }

    /** The host's part: what the console was sent, oldest first. */
    public List<Component> receivedMessages() { return messages; }
}
