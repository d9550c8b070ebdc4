/*
 * Changes vanilla behaviour only for hoppers whose block data carries the plugin's turbo marker,
 * and for the plugin's own shaped recipes. Item moves started by a marked hopper are cancelled.
 * Item pickups into a marked hopper are checked against a filter mode and a semicolon-separated
 * material list kept in the hopper's persistent data. A crafting result is cleared when an
 * exact-match ingredient slot holds the wrong item. Every check reads block, item or recipe data,
 * so the listener keeps no state of its own.
 */
package me.quavono.fasterhoppers.listeners;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.quavono.fasterhoppers.FasterHoppers;

import org.bukkit.block.Hopper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class InventoryListener implements Listener {

    private final FasterHoppers plugin;

    public InventoryListener(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // Moves already cancelled by another listener need no further check.
        if (event.isCancelled()) return;

        // Check if the initiator of the transfer is a Hopper.
        // Transfers initiated by a Turbo Hopper are blocked here.
        if (event.getInitiator().getHolder() instanceof Hopper hopper) {
            // The marker is only tested for presence as a byte and its value is never read; moves
            // from unmarked hoppers stay untouched.
            if (hopper.getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
                // Cancel the event so the vanilla hopper transfer does not run.
                event.setCancelled(true);
            }
            return;
        }
    }

    @EventHandler
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        if (event.isCancelled()) return;

        if (event.getInventory().getHolder() instanceof Hopper hopper) {
            // Check if the item being picked up is allowed by the filter.
            if (isItemBlocked(event.getItem().getItemStack(), hopper)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Returns true when the pickup must be refused. A null item is refused, while an unmarked
     * hopper, a missing mode or an empty list lets everything through.
     */
    private boolean isItemBlocked(ItemStack item, Hopper hopper) {
        if (item == null) return true;

        PersistentDataContainer pdc = hopper.getPersistentDataContainer();
        if (!pdc.has(plugin.getTurboKey(), PersistentDataType.BYTE)) return false;

        String filterMode = pdc.get(plugin.getFilterModeKey(), PersistentDataType.STRING);
        if (filterMode == null) return false;

        String filterItemsString = pdc.get(plugin.getFilterItemsKey(), PersistentDataType.STRING);
        if (filterItemsString == null || filterItemsString.isEmpty()) return false;

        // Entries are matched to Material names exactly and with case, e.g. a stored "DIRT;STONE"
        // in whitelist mode refuses COBBLESTONE and accepts STONE.
        Set<String> filterItems = new HashSet<>(Arrays.asList(filterItemsString.split(";")));
        boolean itemIsInList = filterItems.contains(item.getType().name());

        return switch (filterMode) {
            case "whitelist" -> !itemIsInList;
            case "blacklist" -> itemIsInList;
            // Any mode other than the two lowercase names allows the item.
            default -> false;
        };
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (event.getRecipe() == null) return;
        if (!(event.getRecipe() instanceof ShapedRecipe recipe)) return;
        // Only recipes registered under the plugin's own namespace are checked, compared without
        // case.
        if (!recipe.getKey().getNamespace().equalsIgnoreCase(plugin.getName())) return;

        CraftingInventory inventory = event.getInventory();
        Map<Character, RecipeChoice> choiceMap = recipe.getChoiceMap();

        // Loop through the crafting matrix slots
        for (int i = 0; i < inventory.getMatrix().length; i++) {
            // Positions past the shape's rows or columns count as empty, the same as a space.
            char shapeChar = getShapeChar(recipe.getShape(), i);
            if (shapeChar == ' ') continue; // Empty slot in recipe shape

            RecipeChoice requiredChoice = choiceMap.get(shapeChar);
            ItemStack actualItem = inventory.getMatrix()[i];

            // If the choice is an ExactChoice and the item does not match, clear the result.
            if (requiredChoice instanceof RecipeChoice.ExactChoice exactChoice) {
                // The first mismatch clears the result and ends the scan; non-exact choices are
                // left to the server's own matching.
                if (actualItem == null || !exactChoice.test(actualItem)) {
                    inventory.setResult(null);
                    return;
                }
            }
        }
    }

    /**
     * Maps a flat matrix index onto a three-wide grid, e.g. index 5 gives row 1, column 2, and
     * returns a space when that row is missing or too short.
     */
    private char getShapeChar(String[] shape, int matrixIndex) {
        int row = matrixIndex / 3;
        int col = matrixIndex % 3;
        if (row < shape.length && col < shape[row].length()) {
            return shape[row].charAt(col);
        }
        return ' ';
    }
}
