/*
 * A top-level settings menu: a 27-slot inventory with three buttons, each opening a SettingEditGUI
 * in one mode. open tags the buttons with the actions 'open_speed_editor', 'open_recipe_editor'
 * and 'open_toggle_menu', and handleClick reads the clicked item's action back from its persistent
 * data. Each action is gated by its own permission. A player without it gets the 'no_permission'
 * message and stays on this menu. SettingEditGUI's back button returns here by building a new
 * SettingsGUI.
 */
package me.quavono.fasterhoppers.gui.guis;

import java.util.ArrayList;
import java.util.List;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.gui.BaseGUI;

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

public class SettingsGUI extends BaseGUI {

    public SettingsGUI(FasterHoppers plugin) {
        super(plugin);
    }

    @Override
    public void open(Player player) {
        Component title = noItalic(Component.text("Hopper Settings", NamedTextColor.RED, TextDecoration.BOLD));
        // Three rows of nine. The buttons at 11, 13 and 15 sit on the middle row, with one filler
        // slot between each pair.
        this.inventory = Bukkit.createInventory(this, 27, title);
        
        fillWithPanes(this.inventory);

        List<Component> speedLore = new ArrayList<>();
        speedLore.add(noItalic(Component.text("Click to modify the speed", NamedTextColor.GRAY)));
        speedLore.add(noItalic(Component.text("of each hopper tier.", NamedTextColor.GRAY)));
        // The last argument is the action string that handleClick matches, here opening
        // SettingEditGUI in SPEED mode.
        ItemStack speedEditor = createActionItem(Material.OAK_SIGN, noItalic(Component.text("Change Hopper Speeds", NamedTextColor.GREEN, TextDecoration.BOLD)), speedLore, "open_speed_editor");

        List<Component> recipeLore = new ArrayList<>();
        recipeLore.add(noItalic(Component.text("Click to visually change", NamedTextColor.GRAY)));
        recipeLore.add(noItalic(Component.text("hopper crafting recipes.", NamedTextColor.GRAY)));
        // Its action leads to RECIPE mode, where each tier's button opens RecipeEditGUI.
        ItemStack recipeEditor = createActionItem(Material.CRAFTING_TABLE, noItalic(Component.text("Edit Recipes", NamedTextColor.YELLOW, TextDecoration.BOLD)), recipeLore, "open_recipe_editor");

        List<Component> toggleLore = new ArrayList<>();
        toggleLore.add(noItalic(Component.text("Click to enable or disable", NamedTextColor.GRAY)));
        toggleLore.add(noItalic(Component.text("crafting for each hopper.", NamedTextColor.GRAY)));
        // Its action leads to TOGGLE mode, where each click flips one tier's crafting.enabled
        // value and saves it.
        ItemStack toggleRecipes = createActionItem(Material.REPEATER, noItalic(Component.text("Toggle Recipes", NamedTextColor.RED, TextDecoration.BOLD)), toggleLore, "open_toggle_menu");

        inventory.setItem(11, speedEditor);
        inventory.setItem(13, recipeEditor);
        inventory.setItem(15, toggleRecipes);

        player.openInventory(this.inventory);
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        ItemStack clickedItem = e.getCurrentItem();
        // Empty slots and items without meta cannot carry an action and are ignored.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        ItemMeta meta = clickedItem.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String action = pdc.get(plugin.getGuiActionKey(), PersistentDataType.STRING);

        // Items with no action tag end here, as does any action string not listed below.
        if (action == null) {
            return;
        }

        switch (action) {
            case "open_speed_editor" -> {
                // Each editor has its own permission: speed, switch for the toggle menu, and
                // recipes. The check happens only on click, so all three buttons are shown to
                // every viewer.
                if (!player.hasPermission("fasterhoppers.gui.speed")) { 
                    plugin.getMessageManager().sendMessage(player, "no_permission"); 
                    // Returning here skips the playerCache mark, so no transition is recorded when
                    // access is refused.
                    return; 
                }
                // The player is marked only after the permission check passes, just before this
                // menu is replaced.
                playerCache.playersTransitioningGui.add(player.getUniqueId());
                new SettingEditGUI(plugin, SettingEditGUI.Mode.SPEED).open(player);
            }
            case "open_toggle_menu" -> {
                if (!player.hasPermission("fasterhoppers.gui.switch")) {
                    plugin.getMessageManager().sendMessage(player, "no_permission");
                    return;
                }
                playerCache.playersTransitioningGui.add(player.getUniqueId());
                new SettingEditGUI(plugin, SettingEditGUI.Mode.TOGGLE).open(player);
            }
            case "open_recipe_editor" -> {
                if (!player.hasPermission("fasterhoppers.gui.recipes")) { 
                    plugin.getMessageManager().sendMessage(player, "no_permission"); 
                    return; 
                }
                playerCache.playersTransitioningGui.add(player.getUniqueId());
                // RECIPE mode buttons lead on to RecipeEditGUI for the chosen tier.
                new SettingEditGUI(plugin, SettingEditGUI.Mode.RECIPE).open(player);
            }
        }
    }
}
