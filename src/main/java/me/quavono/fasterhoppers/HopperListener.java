package me.quavono.fasterhoppers;

import java.util.ArrayList;
import java.util.List;

import me.quavono.fasterhoppers.hopper.HopperType;
import me.quavono.fasterhoppers.hopper.system.TurboHopperInstance;
import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Listens for various Bukkit events to manage the lifecycle of TurboHoppers,
 * handle player interactions with them, and enforce custom rules.
 */
public class HopperListener implements Listener {
    private final FasterHoppers plugin;

    public HopperListener(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    // When chunks load, find any persistent TurboHoppers inside and add them to our processing list.
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Registers every tagged hopper in the chunk so the processing task picks it up again
        // after the chunk returns.
        plugin.registerHoppersInChunk(event.getChunk());
    }

    // When chunks unload, remove their hoppers from our processing list.
    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        for (BlockState state : event.getChunk().getTileEntities()) {
            if (state instanceof Hopper) {
                // Any hopper location is removed, tagged or not; removing an untracked location
                // from the cache has no effect.
                plugin.getHopperCache().remove(BlockKey.from(state.getLocation()));
            }
        }
    }

    // Called when a hopper is placed. Applies custom data from the item to the block.
    @EventHandler
    public void onBlockPlace(@NotNull BlockPlaceEvent event) {
        // Only hoppers are considered, and only items carrying the turbo tag plus both an id and a
        // speed become TurboHoppers; an item missing either key places as a plain hopper.
        if (event.getBlockPlaced().getType() != Material.HOPPER) return;
        
        ItemMeta meta = event.getItemInHand().getItemMeta();
        if (meta == null) return;

        PersistentDataContainer itemPdc = meta.getPersistentDataContainer();
        if (!itemPdc.has(plugin.getTurboKey(), PersistentDataType.BYTE)) return;

        String hopperId = itemPdc.get(plugin.getHopperIdKey(), PersistentDataType.STRING);
        Integer speed = itemPdc.get(plugin.getSpeedKey(), PersistentDataType.INTEGER);

        if (hopperId == null || speed == null) return;

        // The data is copied onto the block state and written back with update(); without update()
        // the block would keep no tags and would be lost on the next chunk load.
        if (event.getBlockPlaced().getState() instanceof Hopper hopper) {
            PersistentDataContainer blockPdc = hopper.getPersistentDataContainer();
            blockPdc.set(plugin.getTurboKey(), PersistentDataType.BYTE, (byte) 1);
            blockPdc.set(plugin.getHopperIdKey(), PersistentDataType.STRING, hopperId);
            blockPdc.set(plugin.getSpeedKey(), PersistentDataType.INTEGER, speed);
            hopper.update();
            plugin.getHopperCache().put(BlockKey.from(hopper.getLocation()), new TurboHopperInstance(hopper.getLocation(), speed, hopperId, null));
        }
    }

    // Central logic for handling a TurboHopper being broken. Drops items and the hopper itself,
    // and returns whether it did.
    private boolean handleHopperBreak(Block hopperBlock) {
        // Rebuilds the drop from the registered type rather than from the block's stored speed, so
        // a hopper whose id is no longer configured is left to break normally here.
        if (!(hopperBlock.getState() instanceof Hopper hopper)) return false;

        PersistentDataContainer blockPdc = hopper.getPersistentDataContainer();
        String hopperId = blockPdc.get(plugin.getHopperIdKey(), PersistentDataType.STRING);

        if (hopperId == null || !plugin.getHopperTypes().containsKey(hopperId)) return false;

        plugin.getHopperCache().remove(BlockKey.from(hopperBlock.getLocation()));
        HopperType type = plugin.getHopperTypes().get(hopperId);
        
        // Drop the custom hopper item.
        hopper.getWorld().dropItemNaturally(hopperBlock.getLocation().add(0.5, 0.5, 0.5), type.getItem());

        // Drop any items that were inside the hopper.
        for (ItemStack content : hopper.getInventory().getContents()) {
            if (content != null && !content.getType().isAir()) {
                hopper.getWorld().dropItemNaturally(hopperBlock.getLocation().add(0.5, 0.5, 0.5), content);
            }
        }
        
        // Clearing before setting the block to air keeps the server from spilling the contents a
        // second time when the hopper is removed.
        hopper.getInventory().clear(); // Prevent items from double-dropping.
        hopperBlock.setType(Material.AIR);
        return true;
    }

    // Intercepts block breaking to handle TurboHopper drops manually.
    @EventHandler
    public void onBlockBreak(@NotNull BlockBreakEvent event) {
        if (event.getBlock().getType() != Material.HOPPER) return;
        if (event.getBlock().getState() instanceof Hopper hopper) {
            if (hopper.getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
                // Vanilla drops are turned off once the manual drop is made, so the player gets
                // the custom item instead of a plain hopper.
                if (handleHopperBreak(event.getBlock())) event.setDropItems(false); // Prevent default drops.
            }
        }
    }

    // Prevents TurboHoppers from being destroyed by entity explosions (like Creepers).
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        // Returning true keeps a tagged hopper out of the blast list, so it survives the
        // explosion; every other block is left in the list.
        event.blockList().removeIf(block -> {
            if (block.getType() == Material.HOPPER) {
                BlockState state = block.getState();
                if (state instanceof Hopper hopper) {
                    return hopper.getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE);
                }
            }
            return false;
        });
    }

    // Prevents TurboHoppers from being destroyed by block explosions (like Beds or Respawn Anchors).
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(block -> {
            if (block.getType() == Material.HOPPER) {
                BlockState state = block.getState();
                if (state instanceof Hopper hopper) {
                    return hopper.getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE);
                }
            }
            return false;
        });
    }

    // Cancels vanilla item transfers initiated by a TurboHopper.
    // All item movement by TurboHoppers goes through the `processTurboHoppers` task.
    @EventHandler
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // Only transfers started by a tagged hopper are cancelled; a plain hopper or dropper
        // pushing into a TurboHopper is still allowed.
        if (event.getInitiator().getHolder() instanceof Hopper hopper) {
            if (hopper.getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
                event.setCancelled(true);
            }
        }
    }

    // Ensures players have the recipes discovered when they join.
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Discovers each plugin recipe the player does not already know, so it is safe to run on
        // every join.
        for (NamespacedKey key : plugin.getRecipeKeys()) {
            if (!event.getPlayer().hasDiscoveredRecipe(key)) {
                event.getPlayer().discoverRecipe(key);
            }
        }
    }

    // Prevents players from using an existing TurboHopper as an ingredient to craft the "Slowest" one.
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // Only recipes producing a hopper are checked, so every other craft returns at once.
        if (event.getRecipe() == null || event.getRecipe().getResult().getType() != Material.HOPPER) return;

        // Check if the crafting result is our custom "slowest" hopper.
        ItemStack result = event.getRecipe().getResult();
        // getItemMeta() is assumed non-null here because the result is a hopper item, which always
        // has meta.
        if (!result.getItemMeta().getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE)) return;
        String resultId = result.getItemMeta().getPersistentDataContainer().get(plugin.getHopperIdKey(), PersistentDataType.STRING);
        if (resultId == null || !resultId.equals("slowest")) return;

        // If the crafting grid contains a TurboHopper, cancel the result.
        for (ItemStack item : event.getInventory().getMatrix()) {
            // A single tagged hopper anywhere in the grid clears the result, while plain hoppers
            // are still accepted.
            if (item != null && item.getType() == Material.HOPPER && item.getItemMeta().getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE))
            {
                event.getInventory().setResult(null);
                return;
            }
        }
    }

    /**
     * Opens the item filter GUI for a TurboHopper when a player shift-right-clicks it with an empty hand.
     * This is the entry point for the filtering feature.
     * @param event The PlayerInteractEvent.
     */
    @EventHandler
    public void onHopperInteract(PlayerInteractEvent event) {
        // First, check if the feature is enabled in the config.
        if (!plugin.getConfigManager().getMainConfig().getBoolean("item-filtering.enabled", true)) {
            return; // If disabled, do nothing.
        }

        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || !event.getPlayer().isSneaking()) {
            return;
        }

        // Interact fires once per hand; only the main-hand event goes on, so the GUI does not open
        // twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // The hand must be empty.
        if (!event.getPlayer().getInventory().getItemInMainHand().getType().isAir()) {
            return;
        }

        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null || clickedBlock.getType() != Material.HOPPER) return;

        Player player = event.getPlayer();
        if (!player.hasPermission("fasterhoppers.filter")) return;

        if (!(clickedBlock.getState() instanceof Hopper hopper) || !hopper.getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
            return;
        }
        
        // Cancelling stops the vanilla hopper inventory from opening alongside the filter GUI.
        event.setCancelled(true);
        // Both maps are keyed by player UUID and are filled before the GUI opens, so GUI handlers
        // can look up the target hopper and the current selection.
        plugin.getPlayerCache().playersEditingFilter.put(player.getUniqueId(), clickedBlock.getLocation());

        List<Material> currentFilter = new ArrayList<>();
        PersistentDataContainer pdc = hopper.getPersistentDataContainer();
        String filterItemsString = pdc.get(plugin.getFilterItemsKey(), PersistentDataType.STRING);
        if (filterItemsString != null && !filterItemsString.isEmpty()) {
            // The filter is stored as material names joined by ";"; names that no longer match a
            // Material are skipped instead of failing.
            for (String itemName : filterItemsString.split(";")) {
                Material mat = Material.matchMaterial(itemName);
                if (mat != null) currentFilter.add(mat);
            }
        }
        plugin.getPlayerCache().playerFilterSelections.put(player.getUniqueId(), currentFilter);
        new FasterHopperGUI(plugin).openFilterGUI(player, clickedBlock.getLocation());
    }
}
