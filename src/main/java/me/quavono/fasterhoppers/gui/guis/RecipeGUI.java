/*
 * Shows a 45-slot menu of seven hopper tiers and routes clicks by an action string stored in each
 * clicked item's persistent data. open builds the inventory, and createHopperViewerItem tags each
 * tier item with the action 'view_recipe_final' plus its tier id under the GUI data key.
 * handleClick reads those two values back and opens a RecipeViewerGUI for that id. Of the actions
 * placed here, only the close action has its own case.
 */
package me.quavono.fasterhoppers.gui.guis;

import java.util.ArrayList;
import java.util.List;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.BaseGUI;
import me.quavono.fasterhoppers.hopper.HopperType;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class RecipeGUI extends BaseGUI {

    public RecipeGUI(FasterHoppers plugin) {
        super(plugin);
    }

    @Override
    public void open(Player player) {
        Component title = noItalic(Component.text("Hopper Recipes", NamedTextColor.GREEN, TextDecoration.BOLD));
        // The GUI object is the inventory holder. 45 slots give five rows of nine, so slots 10–16
        // fill the second row between the border columns, and 36 and 40 are the bottom row's first
        // and middle slots.
        this.inventory = Bukkit.createInventory(this, 45, title);

        fillWithPanes(this.inventory);

        // Tier ids are fixed literals, and an id missing from getHopperTypes shows as a plain
        // barrier instead.
        inventory.setItem(10, createHopperViewerItem("slowest"));
        inventory.setItem(11, createHopperViewerItem("slower"));
        inventory.setItem(12, createHopperViewerItem("slow"));
        inventory.setItem(13, createHopperViewerItem("extreme"));
        inventory.setItem(14, createHopperViewerItem("fast"));
        inventory.setItem(15, createHopperViewerItem("faster"));
        inventory.setItem(16, createHopperViewerItem("fastest"));
        
        inventory.setItem(36, createActionItem(Material.ARROW, noItalic(Component.text("« Close", NamedTextColor.YELLOW)), new ArrayList<>(), "close_gui"));
        
        // 'no_action' matches no case in handleClick, so clicking the torch does nothing.
        ItemStack info = createActionItem(Material.REDSTONE_TORCH, noItalic(Component.text("Information", NamedTextColor.YELLOW)), List.of(noItalic(Component.text("Click a hopper to view its recipe.", NamedTextColor.GRAY))), "no_action");
        inventory.setItem(40, info);

        player.openInventory(this.inventory);
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        ItemStack clickedItem = e.getCurrentItem();
        // Empty slots and items without meta, such as the fallback barrier, cannot carry an action
        // and are ignored.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        ItemMeta meta = clickedItem.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        String action = pdc.get(plugin.getGuiActionKey(), PersistentDataType.STRING);

        if (action == null) {
            return;
        }

        switch (action) {
            case "close_gui":
                player.closeInventory();
                break;
            case "view_recipe_final":
                String hopperId = pdc.get(plugin.getGuiDataKey(), PersistentDataType.STRING);
                // A view item without a tier id is ignored rather than opening a viewer for null.
                if (hopperId != null) {
                    // The player is marked in the shared playerCache before the new GUI opens and
                    // replaces this inventory.
                    playerCache.playersTransitioningGui.add(player.getUniqueId());
                    new RecipeViewerGUI(plugin, hopperId).open(player);
                }
                break;
        }
    }

    private ItemStack createHopperViewerItem(String hopperId) {
        if (!plugin.getHopperTypes().containsKey(hopperId)) {
            // The bare barrier gets no meta, so clicks on it stop at handleClick's hasItemMeta
            // check.
            return new ItemStack(Material.BARRIER);
        }
        HopperType type = plugin.getHopperTypes().get(hopperId);
        // Cloned so the lore and tags added below go onto a copy, not onto the tier's shared item.
        ItemStack item = type.getItem().clone();
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            List<Component> lore = meta.lore();
            if (lore == null) {
                lore = new ArrayList<>();
            }
            // A blank line separates any existing lore from the prompt. An item with no lore gets
            // just these two lines.
            lore.add(Component.text(""));
            lore.add(noItalic(Component.text("Click to view recipe", NamedTextColor.YELLOW)));
            meta.lore(lore);

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // These are exactly the two values handleClick reads: the action selects the case, and
            // the data key supplies the id for RecipeViewerGUI.
            pdc.set(plugin.getGuiActionKey(), PersistentDataType.STRING, "view_recipe_final");
            pdc.set(plugin.getGuiDataKey(), PersistentDataType.STRING, hopperId);

            item.setItemMeta(meta);
        }
        return item;
    }
}
