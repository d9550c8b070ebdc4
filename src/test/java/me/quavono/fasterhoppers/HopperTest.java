/*
 * Exercises tiered hoppers on a test server. Placing one stores its tier, speed and filter in the
 * block and in the plugin's cache. Tracked hoppers then move up to their speed in items on a cycle
 * that the tests measure at every eighth tick, while the server's own transfers for them are
 * cancelled. Further tests cover pulling from a minecart or chest boat above, resting while
 * powered, drops on break, explosion protection and leaving the cache on chunk unload.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.quavono.fasterhoppers.hopper.system.FilterData;
import me.quavono.fasterhoppers.hopper.system.TurboHopperInstance;
import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class HopperTest extends ServerHarness {

    /** A tier's item whose filter lets through (whitelist) or holds back (blacklist) cobblestone. */
    ItemStack filtered(String tier, String mode) {
        // Both filter keys are set on the item's meta. The placing test shows they reach the
        // block's data and the cached filter.
        ItemStack item = tierItem(tier);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(plugin.getFilterModeKey(), PersistentDataType.STRING, mode);
        meta.getPersistentDataContainer().set(plugin.getFilterItemsKey(), PersistentDataType.STRING, "COBBLESTONE");
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Looks the block up in the hopper cache by its block key. Null means the block is not
     * tracked.
     */
    TurboHopperInstance tracked(Block block) {
        return plugin.getHopperCache().get(BlockKey.from(block.getLocation()));
    }

    int count(Inventory inventory, Material type) {
        int total = 0;
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType() == type) total += item.getAmount();
        }
        return total;
    }

    /**
     * Collects the stacks of all entities in the world, casting each one to Item.
     */
    List<ItemStack> drops() {
        List<ItemStack> drops = new ArrayList<>();
        world.getEntities().forEach(e -> drops.add(((Item) e).getItemStack()));
        return drops;
    }

    @Test
    void placingATurboHopperKeepsItsTierSpeedAndFilter() {
        Player player = join("Alex");
        Block block = place(player, filtered("fast", "whitelist"), 0, 64, 0);
        PersistentDataContainer data = ((Hopper) block.getState()).getPersistentDataContainer();
        assertEquals("fast", data.get(plugin.getHopperIdKey(), PersistentDataType.STRING));
        // The fast tier's speed is 16.
        assertEquals(16, data.get(plugin.getSpeedKey(), PersistentDataType.INTEGER));
        assertEquals("COBBLESTONE", data.get(plugin.getFilterItemsKey(), PersistentDataType.STRING));
        assertEquals(new FilterData("whitelist", Set.of(Material.COBBLESTONE)), tracked(block).filterData());
        assertEquals(16, tracked(block).speed());

        // A plain hopper is never added to the cache.
        assertNull(tracked(place(player, new ItemStack(Material.HOPPER), 2, 64, 0)));
    }

    @Test
    void hopperTaskPullsAndPushesUpToItsSpeedEveryEighthTick() {
        Inventory above = chest(0, 65, 0);
        above.addItem(new ItemStack(Material.COBBLESTONE, 40));
        place(join("Alex"), tierItem("fast"), 0, 64, 0);
        Inventory below = chest(0, 63, 0);
        tick(20);
        // By tick 20, one batch of 16 has gone through: 40 - 16 = 24 are left above and 16 are
        // below.
        assertEquals(24, count(above, Material.COBBLESTONE));
        assertEquals(16, count(below, Material.COBBLESTONE));
        tick(7);
        // Nothing moves in the next 7 ticks.
        assertEquals(16, count(below, Material.COBBLESTONE));
        tick(1);
        assertEquals(8, count(above, Material.COBBLESTONE));
        // At tick 28, a second batch of 16 follows, leaving 8 above and 32 below.
        assertEquals(32, count(below, Material.COBBLESTONE));
    }

    @Test
    void hopperPullsFromAStorageMinecartOnARailOrAChestBoatInTheAirAbove() {
        // The minecart stands on a rail in the block above the first hopper. The chest boat floats
        // in the air above the second.
        world.getBlockAt(4, 65, 0).setType(Material.RAIL);
        StorageMinecart cart = world.spawn(new Location(world, 4.5, 65, 0.5), StorageMinecart.class);
        cart.getInventory().addItem(new ItemStack(Material.DIRT, 10));
        ChestBoat boat = world.spawn(new Location(world, 6.5, 65, 0.5), ChestBoat.class);
        boat.getInventory().addItem(new ItemStack(Material.SAND, 10));
        Player player = join("Alex");
        Block block = place(player, tierItem("slow"), 4, 64, 0);
        Block underBoat = place(player, tierItem("slow"), 6, 64, 0);
        tick(21);
        // The slow tier moves 8 per batch, so after 21 ticks each hopper holds one batch of 8 from
        // the inventory above it.
        assertEquals(8, count(((Hopper) block.getState()).getInventory(), Material.DIRT));
        assertEquals(8, count(((Hopper) underBoat.getState()).getInventory(), Material.SAND));
    }

    @Test
    void poweredHopperRestsAndOneThatIsNoLongerAHopperIsDropped() {
        Inventory above = chest(0, 65, 0);
        above.addItem(new ItemStack(Material.COBBLESTONE, 40));
        Block block = place(join("Alex"), tierItem("fast"), 0, 64, 0);
        // A redstone block next to the hopper powers it, and over 28 ticks nothing is pulled.
        world.getBlockAt(1, 64, 0).setType(Material.REDSTONE_BLOCK);
        tick(28);
        assertEquals(40, count(above, Material.COBBLESTONE));
        world.getBlockAt(1, 64, 0).setType(Material.AIR);
        tick(8);
        // Once power is removed, 8 ticks are enough for one batch of 16.
        assertEquals(24, count(above, Material.COBBLESTONE));

        block.setType(Material.STONE);
        tick(8);
        // A tracked block that is no longer a hopper is dropped from the cache by the next cycle.
        assertNull(tracked(block));
    }

    @Test
    void vanillaTransfersOfATurboHopperAreCancelledAndItPicksUpOnlyWhatItsFilterAllows() {
        Player player = join("Alex");
        Inventory turbo = ((Hopper) place(player, filtered("fast", "whitelist"), 0, 64, 0).getState()).getInventory();
        Inventory plain = ((Hopper) place(player, new ItemStack(Material.HOPPER), 2, 64, 0).getState()).getInventory();
        Inventory chest = chest(4, 64, 0);
        InventoryMoveItemEvent push = new InventoryMoveItemEvent(turbo, new ItemStack(Material.DIRT), chest, true);
        call(push);
        // Transfers pushed or pulled by the server's own hopper logic are cancelled for the
        // tracked hopper in either direction.
        assertTrue(push.isCancelled());
        InventoryMoveItemEvent pull = new InventoryMoveItemEvent(chest, new ItemStack(Material.DIRT), turbo, false);
        call(pull);
        assertTrue(pull.isCancelled());
        InventoryMoveItemEvent vanilla = new InventoryMoveItemEvent(plain, new ItemStack(Material.DIRT), chest, true);
        call(vanilla);
        // A plain hopper's transfer is left alone.
        assertFalse(vanilla.isCancelled());

        Item dirt = world.dropItemNaturally(new Location(world, 0.5, 65, 0.5), new ItemStack(Material.DIRT));
        Item cobblestone = world.dropItemNaturally(new Location(world, 0.5, 65, 0.5), new ItemStack(Material.COBBLESTONE));
        InventoryPickupItemEvent dirtPickup = new InventoryPickupItemEvent(turbo, dirt);
        InventoryPickupItemEvent cobblestonePickup = new InventoryPickupItemEvent(turbo, cobblestone);
        InventoryPickupItemEvent plainPickup = new InventoryPickupItemEvent(plain, dirt);
        call(dirtPickup);
        call(cobblestonePickup);
        call(plainPickup);
        // Pickups follow the whitelist: dirt is refused and cobblestone accepted. The plain hopper
        // picks up anything.
        assertTrue(dirtPickup.isCancelled());
        assertFalse(cobblestonePickup.isCancelled());
        assertFalse(plainPickup.isCancelled());
    }

    @Test
    void breakingDropsTheTiersItemWithItsFilterAndSpillsTheContents() {
        Player player = join("Alex");
        ItemStack item = filtered("faster", "blacklist");
        Block block = place(player, item, 0, 64, 0);
        ((Hopper) block.getState()).getInventory().addItem(new ItemStack(Material.DIRT, 5));
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        call(event);
        // The server's own drops are turned off. Instead the tier item drops with its filter
        // intact, followed by the 5 dirt from the hopper's inventory.
        assertFalse(event.isDropItems());
        assertEquals(Material.AIR, block.getType());
        assertNull(tracked(block));
        List<ItemStack> drops = drops();
        assertEquals(2, drops.size());
        assertTrue(drops.get(0).isSimilar(item));
        assertEquals(Material.DIRT, drops.get(1).getType());
        assertEquals(5, drops.get(1).getAmount());
    }

    @Test
    void breakingAHopperWhoseTierWasRemovedLeavesItToTheServersOwnDrops() throws Exception {
        Player player = join("Alex");
        Block block = place(player, tierItem("slow"), 0, 64, 0);
        YamlConfiguration recipes = YamlConfiguration.loadConfiguration(dataFile("recipes.yml"));
        // Setting the section to null removes the slow tier from recipes.yml before the reload.
        recipes.set("slow", null);
        recipes.save(dataFile("recipes.yml"));
        console("fh reload");
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        call(event);
        // Without a known tier, the server keeps its own drops and the plugin drops nothing, yet
        // the block still leaves the cache.
        assertTrue(event.isDropItems());
        assertNull(tracked(block));
        assertTrue(drops().isEmpty());
    }

    @Test
    void explosionsSpareTurboHoppersOnlyWhenProtectionIsOn() throws Exception {
        Player player = join("Alex");
        Block hopper = place(player, tierItem("slow"), 0, 64, 0);
        Block stone = world.getBlockAt(1, 64, 0);
        stone.setType(Material.STONE);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        config.set("gameplay.protection.protect-from-explosions", true);
        config.save(dataFile("config.yml"));
        console("fh reload");
        List<Block> blocks = new ArrayList<>(List.of(hopper, stone));
        call(new EntityExplodeEvent(blocks));
        // With protection on, the hopper is taken out of the exploded block list and stays in
        // place, with nothing dropped.
        assertEquals(List.of(stone), blocks);
        assertEquals(Material.HOPPER, hopper.getType());
        assertTrue(drops().isEmpty());

        config.set("gameplay.protection.protect-from-explosions", false);
        config.save(dataFile("config.yml"));
        console("fh reload");
        blocks = new ArrayList<>(List.of(hopper, stone));
        call(new EntityExplodeEvent(blocks));
        // With protection off, the hopper is still taken out of the list, yet it ends up as air
        // with its tier item dropped, as on a normal break.
        assertEquals(List.of(stone), blocks);
        assertEquals(Material.AIR, hopper.getType());
        assertTrue(drops().get(0).isSimilar(tierItem("slow")));
    }

    @Test
    void unloadingAChunkStopsTrackingItsHoppersUntilItLoadsAgain() {
        Inventory above = chest(0, 65, 0);
        above.addItem(new ItemStack(Material.COBBLESTONE, 40));
        Block block = place(join("Alex"), tierItem("fast"), 0, 64, 0);
        world.unloadChunk(0, 0);
        // Unloading the chunk removes the hopper from the cache, so 28 ticks move nothing.
        assertNull(tracked(block));
        tick(28);
        assertEquals(40, count(above, Material.COBBLESTONE));
        world.loadChunk(0, 0);
        // Loading the chunk registers the hopper again with its speed read back, and the next 8
        // ticks move one batch of 16.
        assertEquals(16, tracked(block).speed());
        tick(8);
        assertEquals(24, count(above, Material.COBBLESTONE));
    }
}
