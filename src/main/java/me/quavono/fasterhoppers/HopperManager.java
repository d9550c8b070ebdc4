package me.quavono.fasterhoppers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.quavono.fasterhoppers.hopper.system.ContainerRules;
import me.quavono.fasterhoppers.hopper.system.TurboHopperInstance;
import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.Crafter;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;

/**
 * Manages the core logic of moving items between hoppers, containers, and hopper minecarts.
 * Called periodically by the main plugin task.
 */
public class HopperManager {
    private final FasterHoppers plugin;
    private final ContainerRules containerRules = new ContainerRules();

    public HopperManager(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs every tracked TurboHopper once per call: pull from the container above, pull from at
     * most one hopper minecart above, then push forward, each capped at the hopper's speed.
     */
    public void processTurboHoppers() {
        // We iterate over a copy to avoid issues with removing elements while iterating.
        for (Location loc : plugin.getHopperCache().values().stream().map(TurboHopperInstance::location).toList()) {
            World world = loc.getWorld();
            // Unloaded chunks are skipped but stay tracked; they are removed only by the chunk
            // unload handler.
            if (world == null || !world.isChunkLoaded(loc.getChunk().getX(), loc.getChunk().getZ())) continue;

            Block hopperBlock = loc.getBlock();
            // getState(false) avoids taking a snapshot, so inventory changes made here act on the
            // live block.
            if (!(hopperBlock.getState(false) instanceof Hopper hopper)) {
                plugin.getHopperCache().remove(BlockKey.from(loc)); // Clean up stale locations.
                continue;
            }
            if (hopperBlock.isBlockIndirectlyPowered()) continue; // Redstone disables the hopper.

            PersistentDataContainer container = hopper.getPersistentDataContainer();
            // A hopper without a stored speed moves 4 items per step.
            int currentSpeed = container.getOrDefault(plugin.getSpeedKey(), PersistentDataType.INTEGER, 4);
            Inventory hopperInv = hopper.getInventory();
            
            // Suck items from container above.
            Block blockAbove = hopperBlock.getRelative(BlockFace.UP);
            if (blockAbove.getState(false) instanceof Container containerAbove) {
                moveItems(containerAbove.getInventory(), hopperInv, currentSpeed);
            }
            
            // Suck items from hopper minecarts above.
            BoundingBox searchBox = new BoundingBox(loc.getX(), loc.getY() + 1, loc.getZ(), loc.getX() + 1, loc.getY() + 2, loc.getZ() + 1);
            for (Entity entity : world.getNearbyEntities(searchBox, e -> e instanceof HopperMinecart)) {
                if (entity instanceof HopperMinecart minecart) {
                    moveItems(minecart.getInventory(), hopperInv, currentSpeed);
                    break; // Only pull from one minecart per run.
                }
            }
            
            // Push items to the container the hopper is facing.
            if (hopper.getBlockData() instanceof Directional directional) {
                Block blockFront = hopperBlock.getRelative(directional.getFacing());
                if (blockFront.getState(false) instanceof Container containerFront) {
                    // Don't push to another hopper if it is powered.
                    if (!(containerFront instanceof Hopper) || !blockFront.isBlockIndirectlyPowered()) {
                        moveItems(hopperInv, containerFront.getInventory(), currentSpeed);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the item may not pass through this inventory; null and air always count as
     * blocked, so callers can use sourceItem after a false result.
     */
    private boolean isItemBlocked(ItemStack item, Inventory inventory) {
        if (item == null || item.getType().isAir()) {
            return true; // Don't process air
        }

        if (inventory.getHolder() instanceof Hopper hopper) {
            PersistentDataContainer pdc = hopper.getPersistentDataContainer();
            if (!pdc.has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
                return false; // Not a TurboHopper
            }

            String filterMode = pdc.get(plugin.getFilterModeKey(), PersistentDataType.STRING);
            if (filterMode == null) return false; // No filter mode set

            String filterItemsString = pdc.get(plugin.getFilterItemsKey(), PersistentDataType.STRING);
            if (filterItemsString == null || filterItemsString.isEmpty()) {
                return false; // No filter applied
            }

            // Entries are compared against Material names, matching the ";" format written by the
            // filter GUI.
            Set<String> filterItems = new HashSet<>(Arrays.asList(filterItemsString.split(";")));
            boolean itemIsInList = filterItems.contains(item.getType().name());

            return switch (filterMode) {
                case "whitelist" -> !itemIsInList; // Block if not in list
                case "blacklist" -> itemIsInList;  // Block if in list
                // Any mode other than "whitelist" or "blacklist" lets every item through.
                default -> false;
            };
        }
        return false; // Rule doesn't apply to non-hopper inventories for this check
    }

    /**
     * A maxMove of zero or less moves nothing.
     */
    private void moveItems(Inventory from, Inventory to, int maxMove) {
        if (from == null || to == null || maxMove <= 0) return;

        if (to.getHolder() instanceof Crafter crafter) {
            moveItemsToCrafter(from, crafter, maxMove);
        } else {
            moveItemsToStandard(from, to, maxMove);
        }
    }

    private void moveItemsToStandard(Inventory from, Inventory to, int maxMove) {
        int moved = 0;
        // Only the slots a hopper may take from count, such as a furnace's output.
        for (int i : containerRules.getValidSlotsForExtraction(from, BlockFace.DOWN)) {
            if (moved >= maxMove) break;
            ItemStack sourceItem = from.getItem(i);

            // 1. Check if the item from the source can be taken out (respecting the 'from' hopper's filter).
            // 2. Check if the item can be put into the destination (respecting the 'to' hopper's filter).
            if (isItemBlocked(sourceItem, from) || isItemBlocked(sourceItem, to)) {
                continue;
            }

            // The cap counts across all slots: with a speed of 4 and 3 items moved from slot 0, at
            // most 1 is taken from slot 1.
            int amountToAttempt = Math.min(sourceItem.getAmount(), maxMove - moved);
            if (amountToAttempt <= 0) continue;

            ItemStack toTransfer = sourceItem.clone();
            toTransfer.setAmount(amountToAttempt);

            Map<Integer, ItemStack> leftovers = to.addItem(toTransfer);
            // addItem returns what did not fit; for example, 4 attempted with 1 left over means 3
            // moved, and only that many are taken from the source.
            int amountActuallyMoved = leftovers.isEmpty() ? amountToAttempt : (amountToAttempt - leftovers.values().stream().mapToInt(ItemStack::getAmount).sum());

            if (amountActuallyMoved > 0) {
                sourceItem.setAmount(sourceItem.getAmount() - amountActuallyMoved);
                moved += amountActuallyMoved;
            }
        }
    }

    private void moveItemsToCrafter(Inventory from, Crafter crafter, int maxMove) {
        int moved = 0;
        Inventory crafterInv = crafter.getInventory();
        for (int i = 0; i < from.getSize() && moved < maxMove; i++) {
            ItemStack sourceItem = from.getItem(i);

            // The 'to' inventory is always a crafter, which has no filter.
            // The only check needed is if the 'from' hopper allows taking this item.
            if (isItemBlocked(sourceItem, from)) continue;

            // Checks crafter slots 0 to 8 in order, skipping disabled ones; empty slots and
            // partial matching stacks both accept items.
            for (int j = 0; j < 9 && moved < maxMove; j++) {
                if (crafter.isSlotDisabled(j)) continue;

                ItemStack destinationItem = crafterInv.getItem(j);
                if (destinationItem == null || destinationItem.getType().isAir()) {
                    int amountToMove = Math.min(sourceItem.getAmount(), maxMove - moved);
                    ItemStack toMove = sourceItem.clone();
                    toMove.setAmount(amountToMove);
                    crafterInv.setItem(j, toMove);
                    sourceItem.setAmount(sourceItem.getAmount() - amountToMove);
                    moved += amountToMove;
                } else if (destinationItem.isSimilar(sourceItem) && destinationItem.getAmount() < destinationItem.getMaxStackSize()) {
                    // Space is limited by the existing stack: a stack of 60 with a max of 64
                    // accepts at most 4 more.
                    int space = destinationItem.getMaxStackSize() - destinationItem.getAmount();
                    int amountToMove = Math.min(sourceItem.getAmount(), Math.min(space, maxMove - moved));
                    destinationItem.setAmount(destinationItem.getAmount() + amountToMove);
                    sourceItem.setAmount(sourceItem.getAmount() - amountToMove);
                    moved += amountToMove;
                }

                // Stops once the source stack is used up, so it is not spread into further slots.
                if (sourceItem.getAmount() <= 0) {
                    break;
                }
            }
        }
    }
}
