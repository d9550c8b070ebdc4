/*
 * Lets a player edit the 3x3 crafting recipe of one hopper type in a six-row menu. Opening loads
 * the grid from the recipes config into nine slots, and it records in the shared player cache both
 * which type is being edited and an uppercased copy of the starting grid. Clicks in the player's
 * own inventory and in the grid slots are let through so ingredients can be moved, and elsewhere
 * only the back and save buttons act. Saving turns each grid slot into a material name, a custom
 * hopper id, or "AIR". It then writes the grid to the config, clears the session cache entries,
 * reloads hopper types and returns to the recipe selection menu.
 */
package me.quavono.fasterhoppers.gui.guis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.BaseGUI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public class RecipeEditGUI extends BaseGUI {

    private final String hopperId;
    /**
     * Row-major 3x3 grid: index row*3 + column maps to these slots, in columns 1 to 3 of rows 1 to
     * 3 of the nine-wide inventory.
     */
    public static final List<Integer> CRAFTING_GRID_SLOTS = Arrays.asList(
            10, 11, 12, 19, 20, 21, 28, 29, 30
    );

    public RecipeEditGUI(FasterHoppers plugin, String hopperId) {
        super(plugin);
        this.hopperId = hopperId;
    }

    @Override
    public void open(Player player) {
        // Mark this player as starting a recipe edit session
        playerCache.playersEditingRecipe.put(player.getUniqueId(), hopperId);
        
        Component title = noItalic(Component.text("Editing Recipe: ", NamedTextColor.DARK_AQUA).append(Component.text(capitalize(hopperId))));
        this.inventory = Bukkit.createInventory(this, 54, title);

        fillWithPanes(inventory);

        // Make all grid slots empty and clickable
        for (int slot : CRAFTING_GRID_SLOTS) {
            inventory.setItem(slot, null);
        }

        // Load current recipe from the recipes config
        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
        List<List<String>> recipeGrid = (List<List<String>>) recipesConfig.getList(hopperId + ".crafting.recipe", new ArrayList<>());
        
        // A defensive copy to store the initial state normalized to be uppercase for comparison
        List<List<String>> initialRecipeForCheck = recipeGrid.stream()
                .map(row -> row.stream().map(String::toUpperCase).toList())
                .toList();
        playerCache.playerInitialRecipes.put(player.getUniqueId(), initialRecipeForCheck);

        // Populate the 3x3 grid slots
        for (int i = 0; i < recipeGrid.size(); i++) {
            List<String> row = recipeGrid.get(i);
            for (int j = 0; j < row.size(); j++) {
                // Example: row 1, column 2 gives index 5, which is slot 21.
                int slot = CRAFTING_GRID_SLOTS.get(i * 3 + j);
                String identifier = row.get(j);
                inventory.setItem(slot, getItemFromIdentifier(identifier));
            }
        }
        
        // Arrow marker between the grid and the output item
        ItemStack arrowItem = new ItemStack(Material.CRAFTING_TABLE);
        ItemMeta arrowMeta = arrowItem.getItemMeta();
        arrowMeta.displayName(noItalic(Component.text("»»»", NamedTextColor.GREEN)));
        arrowItem.setItemMeta(arrowMeta);
        inventory.setItem(23, arrowItem);

        // Display the current output item
        inventory.setItem(25, createUnclickableDisplayItem(plugin.getHopperTypes().get(hopperId).getItem()));

        // The back action returns to SettingEditGUI in recipe mode without saving.
        ItemStack backButton = createActionItem(Material.ARROW, Component.text("« Back", NamedTextColor.YELLOW), new ArrayList<>(), "back_to_recipe_select");
        inventory.setItem(45, backButton);
        ItemStack saveButton = createActionItem(Material.LIME_DYE, Component.text("Save Recipe", NamedTextColor.GREEN), new ArrayList<>(), "save_recipe");
        inventory.setItem(53, saveButton);
        
        player.openInventory(inventory);
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        // Clicks outside any inventory give a null clicked inventory and are ignored.
        if (event.getClickedInventory() == null) return;
        
        // If the click was in the player's bottom inventory, allow it and return.
        boolean isTopInventory = event.getView().getTopInventory().equals(event.getClickedInventory());
        if (!isTopInventory) {
            event.setCancelled(false);
            return;
        }

        // --- The rest of the logic only runs for clicks on the GUI itself ---
        
        // Allow interaction with crafting grid
        if (CRAFTING_GRID_SLOTS.contains(event.getSlot())) {
            // Clearing the cancel flag lets the click place or take items in the grid as in a
            // normal inventory.
            event.setCancelled(false);
            return;
        }

        // Handle button clicks
        ItemStack clickedItem = event.getCurrentItem();
        // Clicks on empty slots or on items without meta do nothing.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        ItemMeta meta = clickedItem.getItemMeta();
        String action = meta.getPersistentDataContainer().get(plugin.getGuiActionKey(), PersistentDataType.STRING);

        if ("back_to_recipe_select".equals(action)) {
            playerCache.playersTransitioningGui.add(player.getUniqueId());
            new SettingEditGUI(plugin, SettingEditGUI.Mode.RECIPE).open(player);
        } else if ("save_recipe".equals(action)) {
            saveRecipeFromGUI(player, event.getInventory());
        }
    }

    private void saveRecipeFromGUI(Player player, Inventory gui) {
        // The hopper id comes from the cache entry set by open, not from this instance's field.
        // Without that entry the save does nothing.
        String currentHopperId = playerCache.playersEditingRecipe.get(player.getUniqueId());
        if (currentHopperId == null) return; // Should not happen if flow is correct

        List<List<String>> newRecipeGrid = new ArrayList<>();
        boolean isEmpty = true;
        // Every one of the nine slots is read, so the saved grid is always three rows of three
        // identifiers, with empty slots stored as "AIR".
        for (int i = 0; i < 3; i++) {
            List<String> row = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                int slot = CRAFTING_GRID_SLOTS.get(i * 3 + j);
                ItemStack item = gui.getItem(slot);
                String identifier = getItemIdentifierForRecipe(item);
                if (!"AIR".equalsIgnoreCase(identifier)) isEmpty = false;
                row.add(identifier);
            }
            newRecipeGrid.add(row);
        }

        // A grid of nine "AIR" entries is refused. The config is left unchanged and the menu stays
        // open.
        if (isEmpty) {
            plugin.getMessageManager().sendMessage(player, "empty_recipe_error");
            return;
        }

        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
        // The config is changed and written to disk before loadAndRegisterHoppers runs, so the
        // reload reads the new recipe.
        recipesConfig.set(currentHopperId + ".crafting.recipe", newRecipeGrid);
        plugin.getConfigManager().saveRecipesConfig();
        
        // Ending the session removes both entries that open stored for this player.
        playerCache.playersEditingRecipe.remove(player.getUniqueId());
        playerCache.playerInitialRecipes.remove(player.getUniqueId());
        plugin.getMessageManager().sendMessage(player, "recipe_save_success", "%type%", currentHopperId);
        plugin.loadAndRegisterHoppers();

        // The player is marked as moving between menus before the selection menu replaces this
        // one.
        playerCache.playersTransitioningGui.add(player.getUniqueId());
        new SettingEditGUI(plugin, SettingEditGUI.Mode.RECIPE).open(player);
    }
    
    private String getItemIdentifierForRecipe(@Nullable ItemStack item) {
        // An empty slot, whether null or an air item, becomes "AIR", the marker the empty-grid
        // check looks for.
        if (item == null || item.getType().isAir()) return "AIR";
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item.getType().name();

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Items carrying the turbo byte are saved as their hopper id string, so a custom hopper
        // can be a recipe ingredient. Other items, or a turbo item without an id, are saved as
        // their material name, for example "IRON_INGOT".
        if (pdc.has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
            String id = pdc.get(plugin.getHopperIdKey(), PersistentDataType.STRING);
            return id != null ? id : item.getType().name();
        }
        return item.getType().name();
    }
}
