/*
 * Builds a paged, six-row item picker for hopper filters. The top row holds one tab per item
 * category, rows three and four show up to 18 materials of the active category, and the fifth row
 * holds the previous, back and next buttons. Every clickable item carries an action string and
 * sometimes a data string, which handleClick reads back to choose what to do. Picks go into the
 * player's filter selection list in the shared player cache, which FilterGUI later shows and
 * saves. Before any other menu opens, the player is added to the set of players moving between
 * menus.
 */
package me.quavono.fasterhoppers.gui.guis;

import java.util.ArrayList;
import java.util.List;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.BaseGUI;
import me.quavono.fasterhoppers.gui.ItemCategory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BrowserGUI extends BaseGUI {

    /**
     * Category whose materials are listed. Its tab is drawn glowing, and it is kept when the page
     * is redrawn after a pick.
     */
    private final ItemCategory category;
    /**
     * Zero-based page index. Valid pages run from 0 to maxPage - 1; the code does not clamp it.
     */
    private final int page;
    /**
     * With this count, the materials for page p are entries p*18 through p*18+17, shown in
     * inventory slots 18 to 35.
     */
    private static final int ITEMS_PER_PAGE = 18; // Two rows for items
    /**
     * Added to active tabs and picked items only for the enchantment glint. The matching
     * HIDE_ENCHANTS flag keeps the enchantment line out of the tooltip.
     */
    private static final Enchantment GLOW_ENCHANT = Enchantment.LURE;

    public BrowserGUI(FasterHoppers plugin, ItemCategory category, int page) {
        super(plugin);
        this.category = category;
        this.page = page;
    }

    @Override
    public void open(Player player) {
        Component title = noItalic(Component.text("Select Items", NamedTextColor.DARK_BLUE, TextDecoration.BOLD));
        // 54 slots make six rows of nine. The inventory holder is this object, so clicks in it can
        // be sent back to this instance.
        this.inventory = Bukkit.createInventory(this, 54, title);

        // Each category's tab goes in the slot that category reports, and only the tab equal to
        // this.category is marked active.
        for (ItemCategory cat : ItemCategory.values()) {
            ItemStack tabItem = createCategoryTab(cat, cat == this.category);
            inventory.setItem(cat.getSlot(), tabItem);
        }

        fillWithPanes(inventory);
        
        // Gray panes put over the spacer slots in the tab row, the whole second row, and parts of
        // the fifth and sixth rows around the navigation buttons.
        List<Integer> fillerSlots = List.of(1, 3, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 36, 37, 38, 42, 43, 44, 46, 48, 50, 52);
        fillerSlots.forEach(slot -> inventory.setItem(slot, new ItemStack(Material.GRAY_STAINED_GLASS_PANE)));

        List<Material> items = ItemCategory.getItemsFor(category);
        // Example: 40 materials give ceil(40 / 18.0) = 3 pages, indexes 0 to 2. An empty category
        // gives 0 pages.
        int maxPage = (int) Math.ceil(items.size() / (double) ITEMS_PER_PAGE);
        int startIndex = page * ITEMS_PER_PAGE;
        // Null when the player has picked nothing yet. In that case no material is shown as
        // selected.
        List<Material> selected = playerCache.playerFilterSelections.get(player.getUniqueId());

        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            int itemIndex = startIndex + i;
            // The last page can be partly filled. On page 2 of 40 materials, startIndex is 36, so
            // only slots 18 to 21 get items.
            if (itemIndex >= items.size()) break;
            
            Material mat = items.get(itemIndex);
            boolean isSelected = selected != null && selected.contains(mat);
            ItemStack item = createSelectorItem(mat, isSelected, category.name(), String.valueOf(page));
            // Offset by 18 so the first material lands at the start of the third row.
            inventory.setItem(i + 18, item);
        }

        // The data string "CATEGORY;page" carries the target page. Example: from page 1 of
        // BUILDING_BLOCKS the button holds "BUILDING_BLOCKS;0".
        if (page > 0) {
            ItemStack prevButton = createDataItem(Material.ARROW, noItalic(Component.text("« Previous Page")), new ArrayList<>(), "prev_page", category.name() + ";" + (page - 1));
            inventory.setItem(39, prevButton);
        }
        
        ItemStack backButton = createActionItem(Material.BARRIER, noItalic(Component.text("« Back to Filter Menu", NamedTextColor.YELLOW)), new ArrayList<>(), "back_to_filter_menu");
        inventory.setItem(40, backButton);
        
        // With 3 pages, the next button shows on pages 0 and 1 but not on page 2. With 0 pages no
        // next button shows.
        if (page < maxPage - 1) {
            ItemStack nextButton = createDataItem(Material.ARROW, noItalic(Component.text("Next Page »")), new ArrayList<>(), "next_page", category.name() + ";" + (page + 1));
            inventory.setItem(41, nextButton);
        }
        
        player.openInventory(inventory);
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();
        
        if (clickedItem == null || !clickedItem.hasItemMeta()) {
            return;
        }

        ItemMeta meta = clickedItem.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String action = pdc.get(plugin.getGuiActionKey(), PersistentDataType.STRING);

        if (action == null) return;

        String data = pdc.get(plugin.getGuiDataKey(), PersistentDataType.STRING);

        // The catch covers bad data strings. An unknown category name in valueOf and a non-numeric
        // page in parseInt both throw IllegalArgumentException, since NumberFormatException is a
        // subclass of it. Data with no ';' throws ArrayIndexOutOfBoundsException at parts[1]. All
        // of these are only logged.
        try {
            switch (action) {
                case "select_category":
                    if (data == null) return;
                    ItemCategory cat = ItemCategory.valueOf(data);
                    // A new category always opens at page 0.
                    playerCache.playersTransitioningGui.add(player.getUniqueId());
                    new BrowserGUI(plugin, cat, 0).open(player);
                    break;
                case "prev_page":
                case "next_page":
                    if (data == null) return;
                    // A limit of 2 splits "BUILDING_BLOCKS;2" into the category name and "2".
                    String[] parts = data.split(";", 2);
                    ItemCategory navCat = ItemCategory.valueOf(parts[0]);
                    int newPage = Integer.parseInt(parts[1]);
                    playerCache.playersTransitioningGui.add(player.getUniqueId());
                    new BrowserGUI(plugin, navCat, newPage).open(player);
                    break;
                case "select_filter_item":
                    if (data == null) return;
                    String[] selectionParts = data.split(";", 3);
                    // The data is "MATERIAL;CATEGORY;page". Only the first part is used; the
                    // redraw below uses this instance's own category and page. An unknown material
                    // name gives null, and then nothing changes.
                    Material mat = Material.matchMaterial(selectionParts[0]);
                    
                    if (mat != null) {
                        // Creates and stores the list on the first pick. A click on a material
                        // already in the list removes it, so each click toggles it.
                        List<Material> selections = playerCache.playerFilterSelections.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());
                        if (selections.contains(mat)) {
                            selections.remove(mat);
                        } else {
                            selections.add(mat);
                        }
                        playerCache.playersTransitioningGui.add(player.getUniqueId());
                        open(player); // Redraw the current browser page to show the glow change
                    }
                    break;
                case "back_to_filter_menu":
                    // The hopper location comes from the cache entry for the filter being edited.
                    // Without that entry the click does nothing and the browser stays open.
                    Location hopperLoc = playerCache.playersEditingFilter.get(player.getUniqueId());
                    if (hopperLoc != null) {
                        playerCache.playersTransitioningGui.add(player.getUniqueId());
                        new FilterGUI(plugin, hopperLoc).open(player);
                    }
                    break;
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            plugin.getLogger().warning("GUI action failed for player " + player.getName() + ": " + e.getMessage());
        }
    }
    
    private ItemStack createCategoryTab(ItemCategory cat, boolean isActive) {
        // The tab's data string is the enum constant name, which the "select_category" case turns
        // back into a category with valueOf.
        ItemStack item = createDataItem(cat.getIcon(), noItalic(Component.text(cat.getDisplayName(), cat.getColor())), new ArrayList<>(), "select_category", cat.name());
        if (isActive) {
            item.addUnsafeEnchantment(GLOW_ENCHANT, 1);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                item.setItemMeta(meta);
            }
        }
        return item;
    }
    
    private ItemStack createSelectorItem(Material mat, boolean isSelected, String categoryName, String pageNumber) {
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(" "));
        if (isSelected) {
            lore.add(noItalic(Component.text("▶ Selected", NamedTextColor.GREEN)));
            lore.add(noItalic(Component.text("Click to de-select", NamedTextColor.RED)));
        } else {
            lore.add(noItalic(Component.text("Click to select", NamedTextColor.GREEN)));
        }

        // The shown name is the enum name run through capitalize. The data string
        // "MATERIAL;CATEGORY;page" (for example "STONE;BUILDING_BLOCKS;0") is read back in the
        // "select_filter_item" case.
        ItemStack item = createDataItem(mat, noItalic(Component.text(capitalize(mat.name()))), lore, "select_filter_item", mat.name() + ";" + categoryName + ";" + pageNumber);

        if (isSelected) {
            item.addUnsafeEnchantment(GLOW_ENCHANT, 1);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                item.setItemMeta(meta);
            }
        }
        return item;
    }
}
