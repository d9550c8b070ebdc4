/*
 * One menu class serves three editors, chosen by Mode: tier speeds, crafting on/off switches and
 * recipe editing. open lays out up to seven tiers from getOrderedHopperIds, each as a display item
 * with a mode-specific button below it that stores the tier id under the plugin's hopper id key.
 * handleClick first checks the action key for the back button, then reads that tier id and
 * dispatches to handleSpeed, handleToggle or handleRecipe by mode. Speed edits close the menu and
 * leave a pending entry in playerCache.playersEditingSpeed with a ten-second expiry. Toggles write
 * the recipes config and redraw, and recipe edits open RecipeEditGUI.
 */
package me.quavono.fasterhoppers.gui.guis;

import java.util.ArrayList;
import java.util.List;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.BaseGUI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SettingEditGUI extends BaseGUI {

    public enum Mode { SPEED, TOGGLE, RECIPE }
    /**
     * Fixed per instance; getTitle, createButton and handleClick all switch on it.
     */
    private final Mode mode;

    public SettingEditGUI(FasterHoppers plugin, Mode mode) {
        super(plugin);
        this.mode = mode;
    }

    @Override
    public void open(Player player) {
        Component title = getTitle();
        this.inventory = Bukkit.createInventory(this, 54, noItalic(title));
        
        fillWithPanes(this.inventory);

        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();

        // The first four tiers go on every other slot of the top row, each with its button nine
        // slots below. Tiers five to seven go at 29, 31 and 33, with buttons at 38, 40 and 42.
        int[] topRowHoppers = {1, 3, 5, 7};
        int[] topRowButtons = {10, 12, 14, 16};
        
        int[] bottomRowHoppers = {29, 31, 33};
        int[] bottomRowButtons = {38, 40, 42};
        
        // Ids past the seventh are never shown. With fewer than seven, the unused positions keep
        // whatever fillWithPanes put there.
        List<String> hopperIds = plugin.getOrderedHopperIds(); 
        
        for (int i = 0; i < topRowHoppers.length && i < hopperIds.size(); i++) {
            String hopperId = hopperIds.get(i);
            // An id with no registered type still uses up its position. This leaves a gap instead
            // of shifting later tiers along.
            if (plugin.getHopperTypes().containsKey(hopperId)) {
                inventory.setItem(topRowHoppers[i], createUnclickableDisplayItem(plugin.getHopperTypes().get(hopperId).getItem()));
                ItemStack button = createButton(hopperId, recipesConfig);
                inventory.setItem(topRowButtons[i], button);
            }
        }
        
        for (int i = 0; i < bottomRowHoppers.length; i++) {
            // Bottom positions continue the id list after the top four; for example, i = 0 takes
            // hopperIds.get(4).
            int hopperIndex = i + topRowHoppers.length;
             if (hopperIndex >= hopperIds.size()) break;
            String hopperId = hopperIds.get(hopperIndex);
            if (plugin.getHopperTypes().containsKey(hopperId)) {
                inventory.setItem(bottomRowHoppers[i], createUnclickableDisplayItem(plugin.getHopperTypes().get(hopperId).getItem()));
                ItemStack button = createButton(hopperId, recipesConfig);
                inventory.setItem(bottomRowButtons[i], button);
            }
        }

        // The back button carries an action tag rather than a hopper id, which is why handleClick
        // tests the action first.
        ItemStack backButton = createActionItem(Material.ARROW, Component.text("« Back", NamedTextColor.YELLOW), new ArrayList<>(), "open_main_menu");
        inventory.setItem(45, backButton);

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
        if ("open_main_menu".equals(action)) {
            playerCache.playersTransitioningGui.add(player.getUniqueId());
            new SettingsGUI(plugin).open(player);
            return;
        }

        // Items with no tier id under this key stop here; of the items this class builds, only
        // those made by createHopperIdItem carry one.
        String hopperId = pdc.get(plugin.getHopperIdKey(), PersistentDataType.STRING);
        if (hopperId == null) return;

        switch (mode) {
            case SPEED -> handleSpeed(player, hopperId);
            case TOGGLE -> handleToggle(player, hopperId);
            case RECIPE -> handleRecipe(player, hopperId);
        }
    }

    private void handleToggle(Player player, String hopperId) {
        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
        String path = hopperId + ".crafting.enabled";
        // A missing key reads as false, so the first toggle of an unset tier enables it.
        boolean currentStatus = recipesConfig.getBoolean(path);
        recipesConfig.set(path, !currentStatus);
        plugin.getConfigManager().saveRecipesConfig();

        // The status message is flattened to plain text so it can fill the %status% placeholder of
        // the toggle message.
        String status = PlainTextComponentSerializer.plainText().serialize(plugin.getMessageManager().getFormattedMessage(!currentStatus ? "status_enabled" : "status_disabled"));
        plugin.getMessageManager().sendMessage(player, "recipe_toggle_message", "%type%", hopperId, "%status%", status);
        // The change is saved before the tiers are re-registered, and the menu is reopened only
        // after both.
        plugin.loadAndRegisterHoppers();
        // Reopening builds a fresh inventory, so the dye button shows the flipped value.
        open(player);
    }

    private void handleSpeed(Player player, String hopperId) {
        // The pending edit is keyed by player id and names the tier being changed; the inventory
        // closes right after.
        playerCache.playersEditingSpeed.put(player.getUniqueId(), hopperId);
        player.closeInventory();
        plugin.getMessageManager().sendMessage(player, "prompt_speed_change", "%type%", hopperId);
        plugin.getMessageManager().sendMessage(player, "prompt_cancel");
        // After 200 ticks (ten seconds at the normal 20 ticks per second) the pending edit
        // expires. The two-argument remove only drops the entry if it still names this tier, so an
        // edit already finished, or replaced by one for another tier, gets no cancel message.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (playerCache.playersEditingSpeed.remove(player.getUniqueId(), hopperId)) {
                plugin.getMessageManager().sendMessage(player, "speed_change_cancelled", "%type%", hopperId);
            }
        }, 20 * 10);
    }

    private void handleRecipe(Player player, String hopperId) {
        // The player is marked in playerCache before RecipeEditGUI replaces this inventory, as in
        // the other transitions.
        playerCache.playersTransitioningGui.add(player.getUniqueId());
        new RecipeEditGUI(plugin, hopperId).open(player);
    }
    
    private ItemStack createButton(String hopperId, FileConfiguration recipesConfig) {
        return switch(this.mode) {
            // getInt defaults to 0 and getBoolean to false when a tier lacks the entry.
            case SPEED -> createSpeedButton(hopperId, recipesConfig.getInt(hopperId + ".speed"));
            case TOGGLE -> createToggleButton(hopperId, recipesConfig.getBoolean(hopperId + ".crafting.enabled"));
            case RECIPE -> createRecipeSelectButton(hopperId);
        };
    }

    private Component getTitle() {
        return switch(this.mode) {
            case SPEED -> Component.text("Edit Hopper Speeds", NamedTextColor.DARK_GREEN, TextDecoration.BOLD);
            case TOGGLE -> Component.text("Toggle Hopper Recipes", NamedTextColor.DARK_RED, TextDecoration.BOLD);
            case RECIPE -> Component.text("Edit Hopper Recipes", NamedTextColor.GOLD, TextDecoration.BOLD);
        };
    }

    /**
     * Builds every mode's button: the name and each lore line are made non-italic, and the tier id
     * goes under the hopper id key that handleClick reads. If meta is null, the bare item comes
     * back with no id, and clicks on it are ignored.
     */
    private ItemStack createHopperIdItem(Material material, Component name, List<Component> lore, String hopperId) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(noItalic(name));
            meta.lore(lore.stream().map(this::noItalic).toList());

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(plugin.getHopperIdKey(), PersistentDataType.STRING, hopperId);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createToggleButton(String hopperId, boolean isEnabled) {
        Material material = isEnabled ? Material.LIME_DYE : Material.RED_DYE;
        Component name = isEnabled ? noItalic(Component.text("ENABLED", NamedTextColor.GREEN)) : noItalic(Component.text("DISABLED", NamedTextColor.RED));
        
        List<Component> lore = new ArrayList<>();
        // A single-space line acts as a spacer above the click prompt.
        lore.add(Component.text(" "));
        lore.add(noItalic(Component.text("Click to toggle recipe.", NamedTextColor.YELLOW)));
        
        return createHopperIdItem(material, name, lore, hopperId);
    }
    
    private ItemStack createSpeedButton(String hopperId, int currentSpeed) {
        Component name = noItalic(Component.text("Edit Speed", NamedTextColor.AQUA));
        List<Component> lore = new ArrayList<>();
        // Shows the value read in createButton, which is 0 when the tier has no speed entry.
        lore.add(noItalic(Component.text("Current: ", NamedTextColor.GRAY).append(Component.text(currentSpeed, NamedTextColor.YELLOW))));
        lore.add(noItalic(Component.text("Click to change.", NamedTextColor.GREEN)));
        return createHopperIdItem(Material.OAK_SIGN, name, lore, hopperId);
    }

    /**
     * In RECIPE mode, a click on this button ends in handleRecipe, which opens the editor for the
     * stored tier.
     */
    private ItemStack createRecipeSelectButton(String hopperId) {
        Component name = noItalic(Component.text("Edit Recipe", NamedTextColor.YELLOW));
        List<Component> lore = new ArrayList<>();
        lore.add(noItalic(Component.text("Click to edit.", NamedTextColor.GRAY)));
        return createHopperIdItem(Material.CRAFTING_TABLE, name, lore, hopperId);
    }
}
