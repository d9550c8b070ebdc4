/*
 * Shows and edits the item filter of one hopper in a four-row menu. The first three rows list the
 * player's cached filter selections, and the bottom row holds the mode toggle, an add-items button
 * that opens BrowserGUI, and a save button. While the menu is open, the whitelist or blacklist
 * mode exists only as the name of the button in slot 29. Toggling it and removing items redraw the
 * same inventory, and nothing reaches the hopper block until save writes the mode and selections
 * into its persistent data and re-registers hoppers in its chunk.
 */
package me.quavono.fasterhoppers.gui.guis;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.BaseGUI;
import me.quavono.fasterhoppers.gui.ItemCategory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class FilterGUI extends BaseGUI {

    /**
     * Used only when opening, to read the stored mode. Saving looks up the hopper location from
     * the player's cache entry for the filter being edited.
     */
    private final Location hopperLocation;

    public FilterGUI(FasterHoppers plugin, Location hopperLocation) {
        super(plugin);
        this.hopperLocation = hopperLocation;
    }

    @Override
    public void open(Player player) {
        Component title = noItalic(Component.text("Hopper Filter", NamedTextColor.DARK_BLUE, TextDecoration.BOLD));
        // 36 slots make four rows: slots 0 to 26 list filter items, and slots 27 to 35 form the
        // button row.
        this.inventory = Bukkit.createInventory(this, 36, title);
        
        // Items come from the player's cached selection list, not from the hopper's stored data.
        // When the player has no entry, a temporary empty list is used and is not put in the
        // cache.
        List<Material> currentFilter = playerCache.playerFilterSelections.getOrDefault(player.getUniqueId(), new ArrayList<>());
        String currentMode = "whitelist";

        // If the block at the location is no longer a hopper, or has no stored mode, the menu
        // starts in whitelist mode.
        if (hopperLocation.getBlock().getState() instanceof Hopper hopper) {
            PersistentDataContainer pdc = hopper.getPersistentDataContainer();
            currentMode = pdc.getOrDefault(plugin.getFilterModeKey(), PersistentDataType.STRING, "whitelist");
        }

        redraw(inventory, currentFilter, currentMode);
        player.openInventory(inventory);
    }

    public void redraw(Inventory gui, List<Material> filter, String currentMode) {
        // Clearing first and rebuilding every slot lets the toggle and remove actions reuse the
        // open inventory without leaving stale items behind.
        gui.clear();
        fillWithPanes(gui);
        
        if (filter.isEmpty()) {
            List<Component> lore = new ArrayList<>();
            lore.add(noItalic(Component.text("Click to open the item selector", NamedTextColor.YELLOW)));
            lore.add(noItalic(Component.text("and choose items for this filter.", NamedTextColor.GRAY)));
            ItemStack addItemButton = createActionItem(Material.COMPASS, noItalic(Component.text("Add Item from List", NamedTextColor.GREEN)), lore, "open_item_selector");
            gui.setItem(13, addItemButton);
        } else {
            // Only the first 27 selections fit in the three item rows. Any more stay in the cache
            // and are still saved, but are not shown.
            for (int i = 0; i < filter.size() && i < 27; i++) {
                Material mat = filter.get(i);
                ItemStack displayItem = createDataItem(mat, noItalic(Component.text(capitalize(mat.name()))), List.of(noItalic(Component.text("Click to remove", NamedTextColor.RED))), "remove_filter_item", mat.name());
                gui.setItem(i, displayItem);
            }

            ItemStack addItemButton = createActionItem(Material.COMPASS, noItalic(Component.text("Add More Items", NamedTextColor.GREEN)), new ArrayList<>(), "open_item_selector");
            // With a non-empty list the add button moves to slot 31 in the button row, because
            // slot 13 may now hold a filter item.
            gui.setItem(31, addItemButton);
        }

        ItemStack modeButton = createFilterModeButton(currentMode);
        // Slot 29 is where getFilterModeFromButton reads the current mode back, so the remove and
        // save actions depend on the button staying here.
        gui.setItem(29, modeButton);

        ItemStack saveButton = createActionItem(Material.LIME_DYE, noItalic(Component.text("Save Filter", NamedTextColor.GREEN)), List.of(noItalic(Component.text("Click to save changes.", NamedTextColor.GRAY))), "save_filter");
        gui.setItem(33, saveButton);
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        ItemMeta meta = clickedItem.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String action = pdc.get(plugin.getGuiActionKey(), PersistentDataType.STRING);

        if (action == null) return;

        switch (action) {
            case "open_item_selector":
                playerCache.playersTransitioningGui.add(player.getUniqueId());
                new BrowserGUI(plugin, ItemCategory.BUILDING_BLOCKS, 0).open(player);
                break;
            case "toggle_filter_mode":
                // The current mode is read from the clicked button's name. The new mode is shown
                // only by redrawing and is not written to the hopper.
                String currentMode = getFilterModeFromButton(event.getCurrentItem());
                String newMode = currentMode.equals("whitelist") ? "blacklist" : "whitelist";
                List<Material> selections = playerCache.playerFilterSelections.getOrDefault(player.getUniqueId(), new ArrayList<>());
                // Redrawing the event's inventory updates the open view in place, so no new menu
                // opens.
                redraw(event.getInventory(), selections, newMode);
                break;
            case "remove_filter_item":
                String materialName = pdc.get(plugin.getGuiDataKey(), PersistentDataType.STRING);
                if (materialName == null) return;
                Material mat = Material.matchMaterial(materialName);
                if (mat != null) {
                    List<Material> currentSelections = playerCache.playerFilterSelections.get(player.getUniqueId());
                    if (currentSelections != null) {
                        currentSelections.remove(mat);
                        // The mode is read again from slot 29, so the redraw keeps a toggled but
                        // unsaved mode.
                        String mode = getFilterModeFromButton(event.getInventory().getItem(29));
                        redraw(event.getInventory(), currentSelections, mode);
                    }
                }
                break;
            case "save_filter":
                saveFilterFromGUI(player, event.getInventory());
                player.closeInventory();
                break;
        }
    }
    
    private void saveFilterFromGUI(Player player, Inventory gui) {
        // Fails with an error message, writing nothing, when there is no cache entry for the
        // player or the block there is no longer a hopper.
        Location hopperLoc = playerCache.playersEditingFilter.get(player.getUniqueId());
        if (hopperLoc == null || !(hopperLoc.getBlock().getState() instanceof Hopper hopper)) {
            plugin.getMessageManager().sendMessage(player, "filter_save_error");
            return;
        }

        // Saves whatever mode the open button shows, including a toggle not yet saved.
        String mode = getFilterModeFromButton(gui.getItem(29));
        List<Material> filterItems = playerCache.playerFilterSelections.get(player.getUniqueId());
        
        PersistentDataContainer pdc = hopper.getPersistentDataContainer();
        pdc.set(plugin.getFilterModeKey(), PersistentDataType.STRING, mode);

        if (filterItems != null && !filterItems.isEmpty()) {
            // Selections are stored as enum names joined by ';'. For example, [STONE, DIRT] is
            // stored as "STONE;DIRT".
            String serializedItems = filterItems.stream().map(Enum::name).collect(Collectors.joining(";"));
            pdc.set(plugin.getFilterItemsKey(), PersistentDataType.STRING, serializedItems);
        } else {
            // An empty or missing selection list removes the items key instead of storing an empty
            // string.
            pdc.remove(plugin.getFilterItemsKey());
        }
        
        // The Hopper here is a block-state snapshot, so the persistent data changes reach the
        // block only through update().
        hopper.update();
        // Rebuild the running hopper's cache entry from the saved data.
        plugin.registerHoppersInChunk(hopperLoc.getChunk());
        plugin.getMessageManager().sendMessage(player, "filter_save_success");
    }
    
    private String getFilterModeFromButton(ItemStack modeButton) {
        if (modeButton != null && modeButton.hasItemMeta()) {
            ItemMeta meta = modeButton.getItemMeta();
            if(meta != null) {
                Component displayName = meta.displayName();
                if (displayName != null) {
                    String name = PlainTextComponentSerializer.plainText().serialize(displayName);
                    // Any name containing "Blacklist" means blacklist mode. A missing item, meta
                    // or name falls back to whitelist.
                    if (name.contains("Blacklist")) return "blacklist";
                }
            }
        }
        return "whitelist";
    }

    private ItemStack createFilterModeButton(String currentMode) {
        // The comparison ignores case, so "WHITELIST" shows as whitelist. Any value other than
        // whitelist is drawn as the black-wool blacklist button.
        boolean isWhitelist = currentMode.equalsIgnoreCase("whitelist");
        Material mat = isWhitelist ? Material.WHITE_WOOL : Material.BLACK_WOOL;
        Component name = isWhitelist ? noItalic(Component.text("Mode: Whitelist", NamedTextColor.GREEN)) : noItalic(Component.text("Mode: Blacklist", NamedTextColor.RED));
        List<Component> lore = new ArrayList<>();
        lore.add(noItalic(Component.text("Click to toggle filter mode.", NamedTextColor.YELLOW)));
        lore.add(Component.text(" "));
        if (isWhitelist) {
            lore.add(noItalic(Component.text("Only items in this list", NamedTextColor.GRAY)));
            lore.add(noItalic(Component.text("will be allowed.", NamedTextColor.GRAY)));
        } else {
            lore.add(noItalic(Component.text("Items in this list", NamedTextColor.GRAY)));
            lore.add(noItalic(Component.text("will be blocked.", NamedTextColor.GRAY)));
        }
        return createActionItem(mat, name, lore, "toggle_filter_mode");
    }
}
