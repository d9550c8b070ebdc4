/*
 * Calls TransferHandler directly with containers built on a row of blocks at y 64, one new x each.
 * The tests call transfer(source, target, limit, face, filter) once and then check slot amounts.
 * DOWN stands for items moving down from a source above, and a horizontal face stands for items
 * entering from the side. The limit caps the number of items moved in one call.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import me.quavono.fasterhoppers.hopper.system.ContainerRules;
import me.quavono.fasterhoppers.hopper.system.FilterData;
import me.quavono.fasterhoppers.hopper.system.FilterSystem;
import me.quavono.fasterhoppers.hopper.system.TransferHandler;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TransferRulesTest extends ServerHarness {

    private final TransferHandler handler = new TransferHandler(new ContainerRules(), new FilterSystem());
    /**
     * Next free x, so each container is its own block and none replaces another.
     */
    private int nextX;

    /**
     * Sets the block type and fills slots 0, 1, ... with the items in order.
     */
    private Inventory container(Material type, ItemStack... items) {
        Block block = world.getBlockAt(nextX++, 64, 0);
        block.setType(type);
        Inventory inventory = ((Container) block.getState()).getInventory();
        for (int i = 0; i < items.length; i++) inventory.setItem(i, items[i]);
        return inventory;
    }

    private int amount(Inventory inventory, int slot) {
        ItemStack item = inventory.getItem(slot);
        return item == null ? 0 : item.getAmount();
    }

    @Test
    void furnaceGivesOnlyItsOutputAndTakesFuelOnlyFromTheSide() {
        Inventory furnace = container(Material.FURNACE, new ItemStack(Material.IRON_ORE, 3),
                new ItemStack(Material.COAL, 3), new ItemStack(Material.IRON_INGOT, 5));
        Inventory hopper = container(Material.HOPPER);
        // Pulling from the furnace takes only the 5 ingots in result slot 2; the ore in slot 0 and
        // the coal in slot 1 stay at 3.
        handler.transfer(furnace, hopper, 64, BlockFace.DOWN, null);
        assertEquals(5, amount(hopper, 0));
        assertEquals(Material.IRON_INGOT, hopper.getItem(0).getType());
        assertEquals(3, amount(furnace, 0));
        assertEquals(3, amount(furnace, 1));

        Inventory target = container(Material.FURNACE);
        // From above, even fuel goes into slot 0, the smelting slot.
        handler.transfer(container(Material.HOPPER, new ItemStack(Material.COAL, 2)), target, 64, BlockFace.DOWN, null);
        assertEquals(Material.COAL, target.getItem(0).getType());
        Inventory side = container(Material.HOPPER, new ItemStack(Material.COBBLESTONE, 2), new ItemStack(Material.OAK_LOG, 2));
        // From the east, the cobblestone in the source's slot 0 is not fuel and stays put, and the
        // oak log goes to fuel slot 1.
        handler.transfer(side, target, 64, BlockFace.EAST, null);
        assertEquals(Material.OAK_LOG, target.getItem(1).getType());
        assertEquals(2, amount(side, 0));
    }

    @Test
    void brewingStandSortsIngredientsPowderAndBottles() {
        Inventory stand = container(Material.BREWING_STAND);
        // From above, the wart lands in slot 3, the ingredient slot.
        handler.transfer(container(Material.HOPPER, new ItemStack(Material.NETHER_WART, 4)), stand, 64, BlockFace.DOWN, null);
        assertEquals(4, amount(stand, 3));
        Inventory side = container(Material.HOPPER, new ItemStack(Material.BLAZE_POWDER, 2),
                new ItemStack(Material.POTION), new ItemStack(Material.POTION), new ItemStack(Material.COBBLESTONE));
        // From the side, the blaze powder goes to slot 4 and each potion to its own bottle slot, 0
        // and 1. The cobblestone fits nowhere and stays in the side hopper's slot 3.
        handler.transfer(side, stand, 64, BlockFace.NORTH, null);
        assertEquals(2, amount(stand, 4));
        assertEquals(1, amount(stand, 0));
        assertEquals(1, amount(stand, 1));
        assertEquals(1, amount(side, 3));

        Inventory below = container(Material.HOPPER);
        handler.transfer(stand, below, 64, BlockFace.DOWN, null);
        // Pulling from below takes the two potions, which may sit in either of the hopper's first
        // two slots, and leaves the 4 wart in slot 3.
        assertEquals(2, amount(below, 0) + amount(below, 1));
        assertEquals(4, amount(stand, 3));
    }

    @Test
    void crafterGetsItemsSpreadOverItsSlots() {
        Inventory crafter = container(Material.CRAFTER);
        handler.transfer(container(Material.HOPPER, new ItemStack(Material.STICK, 14)), crafter, 64, BlockFace.DOWN, null);
        // 14 sticks are dealt over 9 slots: 14 = 9 + 5, so slots 0-4 get 2 and slots 5-8 get 1.
        for (int slot = 0; slot < 9; slot++) assertEquals(slot < 5 ? 2 : 1, amount(crafter, slot));
    }

    @Test
    void stackLimitsAndTheSpeedCapHoldAcrossSlots() {
        Inventory source = container(Material.HOPPER, new ItemStack(Material.ENDER_PEARL, 16), new ItemStack(Material.ENDER_PEARL, 16));
        Inventory target = container(Material.CHEST, new ItemStack(Material.ENDER_PEARL, 10));
        // Limit 20, and pearls stack to 16. Six pearls fill target slot 0 from 10 to 16, and 14
        // start slot 1. The source gives all 16 of its slot 0 and 4 of slot 1, which leaves 12.
        handler.transfer(source, target, 20, BlockFace.DOWN, null);
        assertEquals(16, amount(target, 0));
        assertEquals(14, amount(target, 1));
        assertEquals(0, amount(source, 0));
        assertEquals(12, amount(source, 1));
        // An emptied slot must become null, not a stack with amount 0.
        assertNull(source.getItem(0));
    }

    @Test
    void filtersPassOnlyWhatTheyAllow() {
        FilterSystem filters = new FilterSystem();
        FilterData whitelist = new FilterData("whitelist", Set.of(Material.COBBLESTONE));
        FilterData blacklist = new FilterData("blacklist", Set.of(Material.COBBLESTONE));
        ItemStack cobblestone = new ItemStack(Material.COBBLESTONE);
        ItemStack dirt = new ItemStack(Material.DIRT);
        // A whitelist blocks what is missing from its set, and a blacklist blocks what is in it.
        // With no filter, only air is blocked.
        assertFalse(filters.isItemBlocked(cobblestone, whitelist));
        assertTrue(filters.isItemBlocked(dirt, whitelist));
        assertTrue(filters.isItemBlocked(cobblestone, blacklist));
        assertFalse(filters.isItemBlocked(dirt, blacklist));
        assertFalse(filters.isItemBlocked(dirt, null));
        assertTrue(filters.isItemBlocked(new ItemStack(Material.AIR), null));

        Inventory source = container(Material.HOPPER, new ItemStack(Material.DIRT, 3), new ItemStack(Material.COBBLESTONE, 3));
        Inventory target = container(Material.CHEST);
        // The whitelist holds back the dirt in the source's slot 0 while all 3 cobblestone move
        // into one target slot, so slot 1 stays empty.
        handler.transfer(source, target, 64, BlockFace.DOWN, whitelist);
        assertEquals(Material.COBBLESTONE, target.getItem(0).getType());
        assertEquals(3, amount(source, 0));
        assertNull(target.getItem(1));
    }
}
