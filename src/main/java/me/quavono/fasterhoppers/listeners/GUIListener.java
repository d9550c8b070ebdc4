package me.quavono.fasterhoppers.listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.BaseGUI;
import me.quavono.fasterhoppers.gui.guis.BrowserGUI;
import me.quavono.fasterhoppers.gui.guis.FilterGUI;
import me.quavono.fasterhoppers.gui.guis.RecipeEditGUI;
import me.quavono.fasterhoppers.gui.guis.SettingEditGUI;
import me.quavono.fasterhoppers.player.PlayerCache;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public class GUIListener implements Listener {

    private final FasterHoppers plugin;
    private final PlayerCache playerCache;

    public GUIListener(FasterHoppers plugin) {
        this.plugin = plugin;
        this.playerCache = plugin.getPlayerCache();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (event.getClickedInventory() == null) return;

        InventoryHolder holder = event.getInventory().getHolder();

        if (holder instanceof BaseGUI gui) {
            // We want to handle all clicks inside our GUIs, not just on the top inventory.
            // This ensures we always cancel the event if our GUI is the owner.
            event.setCancelled(true);
            gui.handleClick(event);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        UUID playerID = player.getUniqueId();
        InventoryHolder holder = event.getInventory().getHolder();

        boolean isTransitioning = playerCache.playersTransitioningGui.contains(playerID);

        // Always remove the transition flag after the event tick
        if (isTransitioning) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> playerCache.playersTransitioningGui.remove(playerID), 1L);
        }

        // Handle returning items from the recipe editor
        if (holder instanceof RecipeEditGUI && playerCache.playersEditingRecipe.containsKey(playerID)) {
            handleRecipeEditorClose(player, event.getInventory());
        }

        // If the closed inventory was part of our GUI system AND we are not transitioning,
        // it means the session is truly over. Clean up everything.
        if (!isTransitioning && (holder instanceof FilterGUI || holder instanceof BrowserGUI)) {
            if (playerCache.playersEditingFilter.containsKey(playerID)) {
                playerCache.playersEditingFilter.remove(playerID);
                playerCache.playerFilterSelections.remove(playerID);
            }
        }
    }
    private void handleRecipeEditorClose(Player player, Inventory closedInventory) {
        UUID playerID = player.getUniqueId();

        List<List<String>> initialRecipeGrid = playerCache.playerInitialRecipes.get(playerID);
        if (initialRecipeGrid == null) {
            // Something went wrong, just clean up the session data
            playerCache.playersEditingRecipe.remove(playerID);
            playerCache.playerInitialRecipes.remove(playerID);
            return;
        }

        // This list will track the items that were *initially* in the grid.
        // We'll remove items as we confirm they are still present,
        // and whatever is left over must have been removed from the GUI.
        List<String> initialItems = new ArrayList<>(initialRecipeGrid.stream()
                .flatMap(Collection::stream)
                .filter(s -> !s.equalsIgnoreCase("AIR"))
                .map(String::toUpperCase)
                .toList());

        List<ItemStack> itemsToReturn = new ArrayList<>();

        // Check each slot in the player's crafting grid from the closed inventory
        for (int slot : RecipeEditGUI.CRAFTING_GRID_SLOTS) {
            ItemStack currentItem = closedInventory.getItem(slot);

            if (currentItem == null || currentItem.getType().isAir()) {
                continue; // Slot is empty, nothing to do.
            }

            String currentIdentifier = getItemIdentifier(currentItem).toUpperCase();

            // Check if this item was part of the original recipe
            if (!initialItems.contains(currentIdentifier)) {
                // This item is not in our original list of ingredients, so the player added it.
                itemsToReturn.add(currentItem);
            } else {
                // This item corresponds to a slot that was originally filled.
                // Remove it from our tracking list so we don't double-count.
                // Only one of the stack was shown; the rest were added by the player.
                initialItems.remove(currentIdentifier);
                if (currentItem.getAmount() > 1) itemsToReturn.add(currentItem.asQuantity(currentItem.getAmount() - 1));
            }
        }

        // Now, give back any items that were identified as "returnable"; what does not fit is
        // dropped at the player's feet.
        for (ItemStack item : itemsToReturn) {
            player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        }

        // Clean up session data
        playerCache.playersEditingRecipe.remove(playerID);
        playerCache.playerInitialRecipes.remove(playerID);
    }

    private String getItemIdentifier(@Nullable ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return "AIR";
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item.getType().name();

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
            String hopperId = pdc.get(plugin.getHopperIdKey(), PersistentDataType.STRING);
            return (hopperId != null) ? hopperId : item.getType().name();
        }
        return item.getType().name();
    }


    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerID = player.getUniqueId();

        if (playerCache.playersEditingSpeed.containsKey(playerID)) {
            handleSpeedChat(player, event);
        }
    }

    private void handleSpeedChat(Player player, AsyncPlayerChatEvent event) {
        event.setCancelled(true);

        UUID playerID = player.getUniqueId();
        String hopperId = playerCache.playersEditingSpeed.remove(playerID);

        if (hopperId == null) {
            return;
        }

        String message = event.getMessage().trim();

        if (message.equalsIgnoreCase("cancel")) {
            plugin.getMessageManager().sendMessage(player, "speed_change_cancelled", "%type%", hopperId);
            return;
        }

        try {
            int newSpeed = Integer.parseInt(message);
            if (newSpeed < 1 || newSpeed > 320) {
                plugin.getMessageManager().sendMessage(player, "speed_out_of_range");
                playerCache.playersEditingSpeed.put(playerID, hopperId); // Re-add the session
                return;
            }

            // Run most of the logic on the main thread for saving and re-opening GUI
            Bukkit.getScheduler().runTask(plugin, () -> {
                FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
                recipesConfig.set(hopperId + ".speed", newSpeed);
                plugin.getConfigManager().saveRecipesConfig();

                plugin.getMessageManager().sendMessage(player, "speed_change_success", "%type%", hopperId, "%speed%", String.valueOf(newSpeed));

                plugin.loadAndRegisterHoppers(); // Reload hopper configs

                // Flag transition and re-open the GUI
                playerCache.playersTransitioningGui.add(playerID);
                new SettingEditGUI(plugin, SettingEditGUI.Mode.SPEED).open(player);
            });
        } catch (NumberFormatException e) {
            plugin.getMessageManager().sendMessage(player, "invalid_speed", "%speed%", message);
            playerCache.playersEditingSpeed.put(playerID, hopperId); // Re-add the session
        }
    }
}
