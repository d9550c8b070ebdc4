/*
 * Handles player joins, quits and sneaking right-clicks on hoppers. On join the player discovers
 * every recipe key the plugin lists, and operators or holders of the notify permission hear about
 * a pending update. On quit the player's entries in the player cache are cleared. A sneaking
 * main-hand right-click on a hopper known to the hopper cache stores the hopper's location and a
 * working copy of its filter materials in the player cache, then opens the filter menu; the GUI
 * listener drops that data when the filter or browser menu closes outside a transition.
 */
package me.quavono.fasterhoppers.listeners;

import java.util.ArrayList;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.guis.FilterGUI;
import me.quavono.fasterhoppers.hopper.system.TurboHopperInstance;
import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerListener implements Listener {

    private final FasterHoppers plugin;

    public PlayerListener(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Auto-discover all loaded turbo hopper recipes
        for (NamespacedKey key : plugin.getRecipeKeys()) {
            // Recipes the player already knows are skipped, so each join only discovers new ones.
            if (!player.hasDiscoveredRecipe(key)) {
                player.discoverRecipe(key);
            }
        }

        // Operators are notified even without the permission.
        if (plugin.isUpdateAvailable() && (player.isOp() || player.hasPermission("fasterhoppers.update.notify"))) {
            plugin.getMessageManager().sendMessage(player, "update_available", "%version%", plugin.getLatestVersion());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Clean up player session data from PlayerCache
        plugin.getPlayerCache().clearAllData(event.getPlayer());
    }

    @EventHandler
    public void onHopperInteract(PlayerInteractEvent event) {
        // First, check if the feature is enabled in the config.
        if (!plugin.getConfigManager().getMainConfig().getBoolean("gameplay.item-filtering.enabled", true)) {
            return;
        }

        // Only the main-hand event of a sneaking block right-click continues, so the off-hand copy
        // of the same click cannot open the menu twice.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || !event.getPlayer().isSneaking() || event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // Check if the item requirement is enabled in the config.
        boolean requireEmptyHand = plugin.getConfigManager().getMainConfig()
                .getBoolean("gameplay.item-filtering.require-empty-hand", true);
        // Both config toggles default to true when their keys are missing, so filtering is on and
        // needs an empty hand unless turned off.
        if (requireEmptyHand && !event.getPlayer().getInventory().getItemInMainHand().getType().isAir()) {
            return;
        }

        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null || clickedBlock.getType() != Material.HOPPER) {
            return;
        }

        Player player = event.getPlayer();

        // Check for permission
        if (!player.hasPermission("fasterhoppers.filter")) {
            return;
        }

        BlockKey key = BlockKey.from(clickedBlock.getLocation());
        // Plain hoppers have no cache entry and keep their normal right-click behaviour.
        TurboHopperInstance instance = plugin.getHopperCache().get(key);

        // Only allow filtering on Turbo Hoppers
        if (instance != null) {
            // Cancelling keeps the hopper's own inventory from opening alongside the filter menu.
            event.setCancelled(true);

            // Set all necessary data in the cache
            plugin.getPlayerCache().playersEditingFilter.put(player.getUniqueId(), clickedBlock.getLocation());
            // A new list is built either way, so selection edits work on a mutable copy rather
            // than on the instance's materials; with no filter data the selection starts empty.
            plugin.getPlayerCache().playerFilterSelections.put(player.getUniqueId(), instance.filterData() != null ? new ArrayList<>(instance.filterData().materials()) : new ArrayList<>());

            // Directly open the filter menu
            new FilterGUI(plugin, clickedBlock.getLocation()).open(player);
        }
    }
}
