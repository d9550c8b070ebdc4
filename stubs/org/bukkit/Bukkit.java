// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    /** Each stand-in server replaces the last. */
    public static void setServer(Server newServer) { server = newServer; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static List<Entity> selectEntities(CommandSender sender, String selector) {
        return server.selectEntities(sender, selector);
    }

    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }

    /**
     * No size check here; Paper's version throws IllegalArgumentException when the size is not a
     * multiple of 9.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }
}
