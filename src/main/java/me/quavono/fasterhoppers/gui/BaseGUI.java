package me.quavono.fasterhoppers.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.player.PlayerCache;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for all FasterHoppers GUIs. Provides shared functionality
 * for creating items, handling clicks, and managing inventories.
 */
public abstract class BaseGUI implements InventoryHolder {

    // --- Shared Fields ---
    protected final FasterHoppers plugin;
    protected final PlayerCache playerCache;
    protected Inventory inventory; // Holds the Bukkit Inventory

    public BaseGUI(FasterHoppers plugin) {
        this.plugin = plugin;
        this.playerCache = plugin.getPlayerCache();
    }

    /**
     * Opens the GUI for the specified player. Subclasses must implement this to
     * define how they populate items and open
     * their specific inventory view.
     */
    public abstract void open(Player player);

    /**
     * Handles a click event within this GUI. Subclasses must implement this.
     */
    public abstract void handleClick(InventoryClickEvent event);

    // --- Shared Helper Methods ---

    /** Removes italics from a Component. */
    protected Component noItalic(Component component) {
        return component.decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Creates an item tagged with a GUI action for click handling.
     */
    protected ItemStack createActionItem(Material material, Component name, List<Component> lore,
            String actionTag) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(noItalic(name));
            meta.lore(lore.stream().map(this::noItalic).toList());
            // Store the action tag for click handling
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(plugin.getGuiActionKey(), PersistentDataType.STRING, actionTag);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Creates an item specifically intended for setting a value. */
    protected ItemStack createDataItem(Material material, Component name, List<Component> lore,
            String actionTag, String dataTag) {
        ItemStack item = createActionItem(material, name, lore, actionTag); // Reuse creation logic
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Add the specific data value associated with this item
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(plugin.getGuiDataKey(), PersistentDataType.STRING, dataTag);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Fills available slots in an inventory with grey panes. */
    protected void fillWithPanes(Inventory gui) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta(); // Safe - we know this exists
        fillerMeta.displayName(Component.text(" "));
        filler.setItemMeta(fillerMeta);

        for (int i = 0; i < gui.getSize(); i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, filler);
            }
        }
    }

    protected String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        String[] words = str.toLowerCase(Locale.ROOT).replace("_", " ").split(" ");
        return Arrays.stream(words)
                .map(word -> word.substring(0, 1).toUpperCase() + word.substring(1))
                .collect(Collectors.joining(" "));
    }

    @Nullable
    protected ItemStack getItemFromIdentifier(String identifier) {
        if (identifier == null || identifier.equalsIgnoreCase("AIR")) {
            return null;
        }
        if (plugin.getHopperTypes().containsKey(identifier.toLowerCase())) {
            return plugin.getHopperTypes().get(identifier.toLowerCase()).getItem();
        } else {
            Material material = Material.matchMaterial(identifier.toUpperCase());
            return new ItemStack(material != null ? material : Material.BARRIER);
        }
    }

    /**
     * Takes an item and returns a clone that is safe to display in a GUI. The GUI
     * action, GUI data and hopper id tags are removed.
     *
     * @param originalItem The item to make safe for display.
     * @return A new, un-clickable version of the item.
     */
    protected ItemStack createUnclickableDisplayItem(ItemStack originalItem) {
        if (originalItem == null)
            return new ItemStack(Material.AIR);
        ItemStack display = originalItem.clone();
        ItemMeta meta = display.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().remove(plugin.getGuiActionKey());
            meta.getPersistentDataContainer().remove(plugin.getGuiDataKey());
            meta.getPersistentDataContainer().remove(plugin.getHopperIdKey());
        }
        display.setItemMeta(meta);
        return display;
    }

    // --- InventoryHolder Implementation ---

    /**
     * Returns the inventory associated with this GUI. Required by Bukkit's
     * InventoryHolder interface.
     */
    @Override
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }
}
