/*
 * Keeps block data and the hopper cache in step as marked hoppers are placed, broken or exploded.
 * Placing copies the turbo marker, id, speed and optional filter from the held item's persistent
 * data onto the block and caches an instance under its BlockKey. Breaking or exploding a cached
 * hopper removes it from the cache, drops a rebuilt item carrying the filter along with the
 * hopper's contents, and clears the block. Explosions either spare cached hoppers or break them
 * here; either way, those hoppers are removed from the explosion's block list.
 */
package me.quavono.fasterhoppers.listeners;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.hopper.HopperType;
import me.quavono.fasterhoppers.hopper.system.FilterData;
import me.quavono.fasterhoppers.hopper.system.TurboHopperInstance;
import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BlockListener implements Listener {

    private final FasterHoppers plugin;

    public BlockListener(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event.getBlockPlaced().getType() != Material.HOPPER) return;

        ItemMeta meta = event.getItemInHand().getItemMeta();
        if (meta == null) return;

        PersistentDataContainer itemPdc = meta.getPersistentDataContainer();
        // Only items carrying the turbo marker byte are handled; plain hoppers place normally.
        if (!itemPdc.has(plugin.getTurboKey(), PersistentDataType.BYTE)) return;

        String hopperId = itemPdc.get(plugin.getHopperIdKey(), PersistentDataType.STRING);
        Integer speed = itemPdc.get(plugin.getSpeedKey(), PersistentDataType.INTEGER);
        // Both id and speed are required; an item that has the marker but lacks either is placed
        // as an ordinary hopper with nothing written.
        if (hopperId == null || speed == null) return;

        // getState() gives a snapshot, so the writes to its data container reach the world only
        // through hopper.update() below.
        if (event.getBlockPlaced().getState() instanceof Hopper hopper) {
            PersistentDataContainer blockPdc = hopper.getPersistentDataContainer();
            blockPdc.set(plugin.getTurboKey(), PersistentDataType.BYTE, (byte) 1);
            blockPdc.set(plugin.getHopperIdKey(), PersistentDataType.STRING, hopperId);
            blockPdc.set(plugin.getSpeedKey(), PersistentDataType.INTEGER, speed);

            FilterData filter = null;
            String filterMode = itemPdc.get(plugin.getFilterModeKey(), PersistentDataType.STRING);
            String filterItems = itemPdc.get(plugin.getFilterItemsKey(), PersistentDataType.STRING);

            // The filter is copied only when both mode and item list exist; the raw string is
            // stored on the block as-is and parsed separately into materials.
            if (filterMode != null && filterItems != null) {
                blockPdc.set(plugin.getFilterModeKey(), PersistentDataType.STRING, filterMode);
                blockPdc.set(plugin.getFilterItemsKey(), PersistentDataType.STRING, filterItems);
                Set<Material> materials = new HashSet<>();
                // Entries are semicolon-separated material names, and names that do not match are
                // dropped, so "STONE;FOO" yields {STONE}.
                for (String s : filterItems.split(";")) {
                    Material m = Material.matchMaterial(s);
                    if (m != null) materials.add(m);
                }
                filter = new FilterData(filterMode, materials);
            }

            hopper.update();
            plugin.getHopperCache().put(BlockKey.from(hopper.getLocation()), new TurboHopperInstance(hopper.getLocation(), speed, hopperId, filter));
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.getBlock().getType() != Material.HOPPER) return;
        // Only cached hoppers get custom handling; when it returns true, the vanilla drops are
        // suppressed because the rebuilt item was already dropped.
        if (plugin.getHopperCache().containsKey(BlockKey.from(event.getBlock().getLocation()))) {
            if (handleHopperBreak(event.getBlock())) event.setDropItems(false);
        }
    }

    // Returns false, dropping nothing, when the hopper is untracked or its tier no longer configured.
    private boolean handleHopperBreak(Block hopperBlock) {
        BlockKey key = BlockKey.from(hopperBlock.getLocation());
        // The entry is removed first, so the hopper stops being tracked even if its type lookup
        // then fails.
        TurboHopperInstance instance = plugin.getHopperCache().remove(key);
        if (instance == null) return false;

        HopperType type = plugin.getHopperTypes().get(instance.hopperId());
        if (type == null) return false;
        // The drop is built from the configured type for the stored speed.
        ItemStack dropItem = type.getItem(instance.speed());

        if (instance.filterData() != null) {
            ItemMeta dropMeta = dropItem.getItemMeta();
            PersistentDataContainer itemPdc = dropMeta.getPersistentDataContainer();
            itemPdc.set(plugin.getFilterModeKey(), PersistentDataType.STRING, instance.filterData().mode());
            // Materials are written back in the same semicolon form that onBlockPlace parses, so
            // the filter survives breaking and placing again.
            String serialized = instance.filterData().materials().stream().map(Enum::name).collect(Collectors.joining(";"));
            itemPdc.set(plugin.getFilterItemsKey(), PersistentDataType.STRING, serialized);
            dropItem.setItemMeta(dropMeta);
        }

        // The offset drops the item from the block's centre.
        hopperBlock.getWorld().dropItemNaturally(hopperBlock.getLocation().add(0.5, 0.5, 0.5), dropItem);

        // Contents are dropped one by one, then the inventory is cleared before the block is set
        // to air.
        if (hopperBlock.getState() instanceof Hopper hopper) {
            for (ItemStack content : hopper.getInventory().getContents()) {
                if (content != null && !content.getType().isAir()) {
                    hopperBlock.getWorld().dropItemNaturally(hopperBlock.getLocation().add(0.5, 0.5, 0.5), content);
                }
            }
            hopper.getInventory().clear();
        }

        hopperBlock.setType(Material.AIR);
        return true;
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        processExplosion(event.blockList());
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        processExplosion(event.blockList());
    }

    private void processExplosion(List<Block> blocks) {
        // Defaults to false when the config key is absent.
        boolean protect = plugin.getConfigManager().getMainConfig().getBoolean("gameplay.protection.protect-from-explosions", false);

        // Cached hoppers are collected before the list is changed, since removeAll needs them
        // afterwards.
        List<Block> turboBlocks = blocks.stream()
                .filter(block -> plugin.getHopperCache().containsKey(BlockKey.from(block.getLocation())))
                .toList();

        if (protect) {
            // Removed blocks are left standing because the explosion no longer includes them.
            blocks.removeAll(turboBlocks);
        } else {
            // Unprotected hoppers are broken here so they drop their rebuilt item, then removed
            // from the list so the explosion does not break them again with vanilla drops.
            for (Block b : turboBlocks) {
                handleHopperBreak(b);
            }
            blocks.removeAll(turboBlocks);
        }
    }
}
