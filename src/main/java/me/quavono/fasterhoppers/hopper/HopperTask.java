/*
 * Runs repeatedly to move items for the cached turbo hoppers, spreading the work so each run
 * handles one eighth of the cache. run snapshots the cache and hands every eighth instance to
 * processHopper. processHopper evicts stale entries, skips hoppers in unloaded chunks or with
 * power, then pulls into and pushes out of the hopper through the shared InventoryLocator and
 * TransferHandler. tickOffset is the only state carried between runs.
 */
package me.quavono.fasterhoppers.hopper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.hopper.system.ContainerRules;
import me.quavono.fasterhoppers.hopper.system.FilterSystem;
import me.quavono.fasterhoppers.hopper.system.InventoryLocator;
import me.quavono.fasterhoppers.hopper.system.TransferHandler;
import me.quavono.fasterhoppers.hopper.system.TurboHopperInstance;
import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;

public class HopperTask implements Runnable {

    private final FasterHoppers plugin;
    private final InventoryLocator locator;
    private final TransferHandler transferHandler;
    /**
     * Selects which of the eight slices runs next; cycles through 0 to 7.
     */
    private int tickOffset = 0;

    public HopperTask(FasterHoppers plugin) {
        this.plugin = plugin;
        this.locator = new InventoryLocator();
        FilterSystem filterSystem = new FilterSystem();
        ContainerRules rules = new ContainerRules();
        this.transferHandler = new TransferHandler(rules, filterSystem);
    }

    @Override
    public void run() {
        Map<BlockKey, TurboHopperInstance> cache = plugin.getHopperCache();
        if (cache.isEmpty()) return;

        // Snapshot of all hopper instances currently in the cache.
        List<TurboHopperInstance> allHoppers = new ArrayList<>(cache.values());
        // Copying into a list first matters because processHopper may remove entries from the
        // cache while the loop runs.
        int total = allHoppers.size();
        int interval = 8;

        // Process every interval-th hopper, starting at the current offset.
        for (int i = tickOffset; i < total; i += interval) {
            // With 20 hoppers and offset 3 this visits indices 3, 11 and 19; over eight runs each
            // index is visited once, provided the cache keeps its order.
            TurboHopperInstance instance = allHoppers.get(i);
            processHopper(instance);
        }

        // Increment the offset for the next run, wrapping around the interval.
        tickOffset = (tickOffset + 1) % interval;
    }

    private void processHopper(TurboHopperInstance instance) {
        Location loc = instance.location();

        World world = loc.getWorld();
        // Shifting block coordinates right by four gives chunk coordinates; hoppers in unloaded
        // chunks are skipped so this task never loads them.
        if (world == null || !world.isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
            return;
        }

        Block block = loc.getBlock();

        if (block.getType() != Material.HOPPER) {
            // The block is no longer a hopper, so its stale cache entry is dropped.
            plugin.getHopperCache().remove(BlockKey.from(loc));
            return;
        }

        // A powered hopper does nothing, matching how redstone locks a vanilla hopper.
        if (block.isBlockIndirectlyPowered()) {
            return;
        }

        if (block.getState(false) instanceof Hopper hopper) {
            int speed = instance.speed();
            // Pull runs before push, so items pulled in this run can leave again in the same run.
            tryPull(hopper, instance, speed);
            tryPush(hopper, instance, speed);
        }
    }

    private void tryPull(Hopper hopper, TurboHopperInstance instance, int speed) {
        Inventory source = locator.findSourceInventory(hopper);
        if (source != null) {
            transferHandler.transfer(source, hopper.getInventory(), speed, BlockFace.DOWN, instance.filterData());
        }
    }

    private void tryPush(Hopper hopper, TurboHopperInstance instance, int speed) {
        // Push is skipped for an empty hopper; facing falls back to DOWN when the block data is
        // not directional.
        if (hopper.getInventory().isEmpty()) return;

        BlockFace facing = BlockFace.DOWN;
        if (hopper.getBlockData() instanceof Directional directional) {
            facing = directional.getFacing();
        }

        Inventory destination = locator.findDestinationInventory(hopper, facing);
        if (destination != null) {
            transferHandler.transfer(hopper.getInventory(), destination, speed, facing, instance.filterData());
        }
    }
}
