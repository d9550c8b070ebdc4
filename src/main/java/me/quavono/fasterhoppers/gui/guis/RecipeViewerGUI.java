/*
 * Draws one tier's crafting recipe from the recipes config into a 54-slot inventory and handles
 * its navigation buttons. open reads '<id>.crafting.enabled'; if it is off, it shows a barrier
 * notice. Otherwise it lays the configured '<id>.crafting.recipe' rows onto a 3×3 block of slots,
 * followed by a crafting-table arrow and the tier's own item as the result. handleClick acts only
 * on the close and back actions, and back opens a fresh RecipeGUI.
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class RecipeViewerGUI extends BaseGUI {

    /**
     * The tier id is the prefix of every config path read here and also names the title; it is
     * fixed for the life of this view.
     */
    private final String hopperId;
    /**
     * A row-major 3×3 grid in a nine-wide inventory: each row starts nine slots after the previous
     * one, at 10, 19 and 28.
     */
    public static final List<Integer> CRAFTING_GRID_SLOTS = Arrays.asList(
        10, 11, 12,
        19, 20, 21,
        28, 29, 30
    );

    public RecipeViewerGUI(FasterHoppers plugin, String hopperId) {
        super(plugin);
        this.hopperId = hopperId;
    }

    @Override
    public void open(Player player) {
        Component title = noItalic(Component.text("Recipe: ", NamedTextColor.DARK_AQUA).append(Component.text(capitalize(hopperId))));
        this.inventory = Bukkit.createInventory(this, 54, title);
        fillWithPanes(this.inventory);

        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
        // Defaults to false, so a tier with no crafting section shows the disabled notice.
        boolean isEnabled = recipesConfig.getBoolean(hopperId + ".crafting.enabled", false);

        if (!isEnabled) {
            ItemStack noRecipe = createActionItem(Material.BARRIER, noItalic(Component.text("Recipe Disabled", NamedTextColor.RED)),
                List.of(noItalic(Component.text("Crafting for this hopper is currently disabled.", NamedTextColor.GRAY))), "no_action");
            inventory.setItem(22, noRecipe);
        } else {
            @SuppressWarnings("unchecked")
            List<List<String>> recipeGrid = (List<List<String>>) recipesConfig.getList(hopperId + ".crafting.recipe", new ArrayList<>());
            for (int i = 0; i < recipeGrid.size(); i++) {
                List<String> row = recipeGrid.get(i);
                for (int j = 0; j < row.size(); j++) {
                    // i*3+j maps row and column to a position in the grid list. For example, row
                    // 1, column 2 gives index 5, which is slot 21. A fourth row or column gives an
                    // index above 8, which lies outside the list.
                    int slot = CRAFTING_GRID_SLOTS.get(i * 3 + j);
                    String identifier = row.get(j);
                    inventory.setItem(slot, createUnclickableDisplayItem(getItemFromIdentifier(identifier)));
                }
            }
            ItemStack arrowItem = new ItemStack(Material.CRAFTING_TABLE);
            ItemMeta arrowMeta = arrowItem.getItemMeta();
            arrowMeta.displayName(noItalic(Component.text("»»»", NamedTextColor.GREEN)));
            arrowItem.setItemMeta(arrowMeta);
            
            // Slot 23 sits on the grid's middle row, between its right column (21) and the result
            // at 25.
            inventory.setItem(23, arrowItem); 
            
            // The result is the tier's registered item, looked up by the same id that named the
            // config path.
            inventory.setItem(25, createUnclickableDisplayItem(plugin.getHopperTypes().get(hopperId).getItem()));
        }

        // Both navigation buttons are placed whether or not the recipe is enabled, at the bottom
        // row's first and last slots.
        inventory.setItem(45, createActionItem(Material.ARROW, noItalic(Component.text("« Back", NamedTextColor.YELLOW)), new ArrayList<>(), "back_to_recipe_list"));
        inventory.setItem(53, createActionItem(Material.BARRIER, noItalic(Component.text("Close", NamedTextColor.RED)), new ArrayList<>(), "close_gui"));

        player.openInventory(this.inventory);
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        ItemMeta meta = clickedItem.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String action = pdc.get(plugin.getGuiActionKey(), PersistentDataType.STRING);

        if (action == null) {
            return;
        }

        // The grid, arrow and result items, and the 'no_action' barrier, have no matching action,
        // so clicks on them do nothing here.
        switch (action) {
            case "close_gui" -> player.closeInventory();
            case "back_to_recipe_list" -> {
                // The player is marked in playerCache before RecipeGUI replaces this inventory,
                // just as RecipeGUI does when it opens this view.
                playerCache.playersTransitioningGui.add(player.getUniqueId());
                new RecipeGUI(plugin).open(player);
            }
        }
    }
}
