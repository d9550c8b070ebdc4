/*
 * Checks the hopper filter menu end to end. A sneaking player with the filter permission
 * right-clicks a tiered hopper, picks items in the browser and saves. The saved filter then steers
 * the running hopper and travels with the item dropped on break. The tests also cover switching
 * between whitelist and blacklist, removing entries, and each condition that keeps the menu
 * closed.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.quavono.fasterhoppers.gui.guis.BrowserGUI;
import me.quavono.fasterhoppers.gui.guis.FilterGUI;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class FilterTest extends ServerHarness {

    private Player sneakingPlayer() {
        Player player = join("Alex", "fasterhoppers.filter");
        player.setSneaking(true);
        return player;
    }

    private PlayerInteractEvent rightClick(Player player, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND);
        call(event);
        return event;
    }

    private Inventory top(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * Only items with meta count, so a bare stack of that material is passed over. The test fails
     * if no such item is shown.
     */
    private int slotOf(Player player, Material type) {
        for (int slot = 0; slot < top(player).getSize(); slot++) {
            ItemStack item = top(player).getItem(slot);
            if (item != null && item.getType() == type && item.hasItemMeta()) return slot;
        }
        throw new AssertionError(type + " is not shown");
    }

    @Test
    void aFilterSavedInTheMenuTakesEffectOnTheRunningHopperAtOnce() {
        Inventory above = chest(0, 65, 0);
        above.addItem(new ItemStack(Material.DIRT, 10), new ItemStack(Material.COBBLESTONE, 10));
        Player player = sneakingPlayer();
        Block hopper = place(player, tierItem("fast"), 0, 64, 0);
        Inventory below = chest(0, 63, 0);

        // The click is cancelled and the filter menu opens in its place.
        assertTrue(rightClick(player, hopper).isCancelled());
        assertInstanceOf(FilterGUI.class, top(player).getHolder());
        // Slot 13 opens the item browser.
        click(player, 13);
        assertInstanceOf(BrowserGUI.class, top(player).getHolder());
        click(player, 53);
        assertEquals(Material.PIG_SPAWN_EGG, top(player).getItem(18).getType());
        click(player, 51);
        click(player, 41);
        assertEquals(Material.ARROW, top(player).getItem(39).getType());
        click(player, 0);
        click(player, slotOf(player, Material.COBBLESTONE));
        // A picked entry is marked with enchantments.
        assertTrue(top(player).getItem(slotOf(player, Material.COBBLESTONE)).getItemMeta().getEnchants().size() > 0);
        // Slot 40 returns to the filter menu, where the pick now fills slot 0.
        click(player, 40);
        assertEquals(Material.COBBLESTONE, top(player).getItem(0).getType());
        // Slot 33 saves the filter, closes the menu and sends the confirmation.
        click(player, 33);
        assertNull(player.getOpenInventory());
        assertEquals(List.of(PREFIX + "Hopper filter saved."), messages(player.receivedMessages()));

        // After 20 ticks, only cobblestone has moved below. The dirt in slot 0 above stays at all
        // 10.
        tick(20);
        assertEquals(Material.COBBLESTONE, below.getItem(0).getType());
        assertEquals(10, above.getItem(0).getAmount());

        rightClick(player, hopper);
        assertEquals(Material.COBBLESTONE, top(player).getItem(0).getType());
        // Reopening shows the saved list, with white wool in slot 29 for whitelist mode.
        assertEquals(Material.WHITE_WOOL, top(player).getItem(29).getType());
        player.closeInventory();

        call(new BlockBreakEvent(hopper, player));
        // The dropped tier item is taken as the world's first entity. Its data carries the mode
        // and the material names.
        PersistentDataContainer dropped = ((Item) world.getEntities().get(0)).getItemStack().getItemMeta().getPersistentDataContainer();
        assertEquals("whitelist", dropped.get(plugin.getFilterModeKey(), PersistentDataType.STRING));
        assertEquals("COBBLESTONE", dropped.get(plugin.getFilterItemsKey(), PersistentDataType.STRING));
    }

    @Test
    void filterMenuSwitchesTheModeAndRemovesItems() {
        Player player = sneakingPlayer();
        Block hopper = place(player, tierItem("slow"), 0, 64, 0);
        rightClick(player, hopper);
        click(player, 13);
        click(player, slotOf(player, Material.COBBLESTONE));
        click(player, slotOf(player, Material.STONE));
        click(player, 40);
        click(player, 29);
        // Clicking 29 switches the mode to blacklist, shown as black wool.
        assertEquals(Material.BLACK_WOOL, top(player).getItem(29).getType());
        // Clicking a listed entry in the filter menu removes it, so only cobblestone remains.
        click(player, slotOf(player, Material.STONE));
        click(player, 33);

        // The saved filter is read straight from the hopper block's persistent data.
        PersistentDataContainer data = ((Hopper) hopper.getState()).getPersistentDataContainer();
        assertEquals("blacklist", data.get(plugin.getFilterModeKey(), PersistentDataType.STRING));
        assertEquals("COBBLESTONE", data.get(plugin.getFilterItemsKey(), PersistentDataType.STRING));
    }

    @Test
    void filterMenuOpensOnlyWhenItsConditionsHold() throws Exception {
        Player player = sneakingPlayer();
        Block turbo = place(player, tierItem("slow"), 0, 64, 0);
        Block plain = place(player, new ItemStack(Material.HOPPER), 2, 64, 0);
        // Each of these attempts fails one condition: a plain hopper, a left click, the off hand,
        // not sneaking, a stick in hand, and a player without the permission.
        rightClick(player, plain);
        call(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, turbo, EquipmentSlot.HAND));
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, turbo, EquipmentSlot.OFF_HAND));
        player.setSneaking(false);
        rightClick(player, turbo);
        player.setSneaking(true);
        player.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
        // With a stick in hand, the event is left uncancelled, so the normal interaction goes
        // ahead.
        assertFalse(rightClick(player, turbo).isCancelled());
        Player stranger = join("Bea");
        stranger.setSneaking(true);
        rightClick(stranger, turbo);
        assertNull(player.getOpenInventory());
        assertNull(stranger.getOpenInventory());

        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // Once require-empty-hand is turned off and reloaded, the same stick-holding player can
        // open the menu.
        config.set("gameplay.item-filtering.require-empty-hand", false);
        config.save(dataFile("config.yml"));
        console("fh reload");
        rightClick(player, turbo);
        assertInstanceOf(FilterGUI.class, top(player).getHolder());
        player.closeInventory();

        // With filtering disabled, the menu stays closed even when every other condition holds.
        config.set("gameplay.item-filtering.enabled", false);
        config.save(dataFile("config.yml"));
        console("fh reload");
        rightClick(player, turbo);
        assertNull(player.getOpenInventory());
    }
}
