// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender, InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<Component> messages = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Set<NamespacedKey> discoveredRecipes = new HashSet<>();
    private boolean op;
    private boolean sneaking;
    private InventoryView openView;

    public Player(Location location, String name) {
        super(location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    /** The host's part: grants or denies a permission, as a permissions plugin would. */
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().hasPermission(permissions.get(permission), permission, op);
    }

    @Override
    public void sendMessage(Component message) { messages.add(message); }

    /** The host's part: what the player was sent, oldest first. */
    public List<Component> receivedMessages() { return messages; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneak) { this.sneaking = sneak; }

    public boolean hasDiscoveredRecipe(NamespacedKey recipe) { return discoveredRecipes.contains(recipe); }

    public boolean discoverRecipe(NamespacedKey recipe) { return discoveredRecipes.add(recipe); }

    /** Closes the open view first, as the server does. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(this, inventory);
        return openView;
    }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() { return openView; }

    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /** Runs a line that starts with / as a command, else says it in chat unless a listener cancels it. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            Bukkit.getServer().dispatchCommand(this, message.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(Component.text("<" + name + "> " + message)));
        }
    }
}
