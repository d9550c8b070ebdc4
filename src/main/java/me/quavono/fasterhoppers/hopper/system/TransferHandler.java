/*
 * Moves up to a given number of items per call from one inventory to another. A crafter target
 * goes to a one-item-at-a-time spreader, and every other target goes through slot-rule insertion.
 * Both paths walk the extraction slots in order, skip items the filter blocks, and shrink the
 * source stack only by the count actually placed. ContainerRules supplies the slot lists and
 * checks, and FilterSystem decides what is blocked.
 */
package me.quavono.fasterhoppers.hopper.system;

import org.bukkit.block.BlockFace;
import org.bukkit.block.Crafter;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public record TransferHandler(ContainerRules rules, FilterSystem filterSystem) {

    public void transfer(Inventory from, Inventory to, int maxMove, BlockFace direction, FilterData filter) {
        // Either side may be null when InventoryLocator found nothing; the call then does nothing.
        if (from == null || to == null) return;

        if (to.getHolder() instanceof Crafter crafter) {
            moveItemsToCrafter(from, to, crafter, maxMove, filter);
        } else {
            moveItemsToStandard(from, to, maxMove, direction, filter);
        }
    }

    /**
     * moved counts across source slots, so the total stays within maxMove. With maxMove 8 and
     * source stacks of 5 and 10, the first stack moves 5 and the second attempts min(10, 3) = 3.
     */
    private void moveItemsToStandard(Inventory from, Inventory to, int maxMove, BlockFace direction, FilterData filter) {
        int moved = 0;
        int[] validSlotsFrom = rules.getValidSlotsForExtraction(from, direction);

        for (int i : validSlotsFrom) {
            if (moved >= maxMove) break;
            ItemStack sourceItem = from.getItem(i);

            if (sourceItem == null || sourceItem.getType().isAir() || filterSystem.isItemBlocked(sourceItem, filter)) {
                continue;
            }

            // Insertion slots are asked per item because a brewing stand routes blaze powder to
            // its own slot.
            int[] validSlotsTo = rules.getValidSlotsForInsertion(to, direction, sourceItem);
            if (validSlotsTo.length == 0) continue;

            int amountToAttempt = Math.min(sourceItem.getAmount(), maxMove - moved);
            // The insertion works on a clone sized to the attempt; the source stack is shrunk
            // afterwards, only by what fit.
            ItemStack toTransfer = sourceItem.clone();
            toTransfer.setAmount(amountToAttempt);

            int remaining = insertIntoInventory(to, toTransfer, validSlotsTo);
            int amountActuallyMoved = amountToAttempt - remaining;

            if (amountActuallyMoved > 0) {
                // A partial fit leaves the rest in the source slot for a later call.
                sourceItem.setAmount(sourceItem.getAmount() - amountActuallyMoved);
                moved += amountActuallyMoved;
            }
        }
    }

    /**
     * Fills the given slots in order: empty slots get a new clone, and similar stacks are topped
     * up to the lower of the item's and the inventory's stack limit. It returns the count that did
     * not fit. For example, 40 cobblestone into a slot holding 60 and then an empty slot, with a
     * limit of 64, puts 4 in the first and 36 in the second, leaving 0.
     */
    private int insertIntoInventory(Inventory inventory, ItemStack stack, int[] slots) {
        int remaining = stack.getAmount();
        for (int slot : slots) {
            if (remaining <= 0) break;
            // Skips fixed slot indexes that fall beyond this inventory's size.
            if (slot >= inventory.getSize()) continue;

            ItemStack current = inventory.getItem(slot);
            // Validity is judged on the incoming stack, not on what the slot already holds.
            if (!rules.isItemValidForSlot(inventory, stack, slot)) continue;

            int maxStack = Math.min(stack.getMaxStackSize(), inventory.getMaxStackSize());

            if (current == null || current.getType().isAir()) {
                int toAdd = Math.min(remaining, maxStack);
                ItemStack newItem = stack.clone();
                newItem.setAmount(toAdd);
                inventory.setItem(slot, newItem);
                remaining -= toAdd;
            } else if (current.isSimilar(stack)) {
                // Occupied slots holding a different item are passed over.
                int space = maxStack - current.getAmount();
                if (space > 0) {
                    int toAdd = Math.min(remaining, space);
                    current.setAmount(current.getAmount() + toAdd);
                    remaining -= toAdd;
                }
            }
        }
        return remaining;
    }

    /**
     * Spreads items one at a time over the nine grid slots, skipping disabled ones. Any empty slot
     * is chosen first; otherwise the similar, non-full stack with the fewest items wins, and on a
     * tie the lower index wins. Extraction uses BlockFace.SELF, so a furnace source offers all of
     * its slots.
     */
    private void moveItemsToCrafter(Inventory from, Inventory to, Crafter crafter, int maxMove, FilterData filter) {
        int moved = 0;
        int[] validSlotsFrom = rules.getValidSlotsForExtraction(from, BlockFace.SELF);

        for (int i : validSlotsFrom) {
            if (moved >= maxMove) break;
            ItemStack sourceItem = from.getItem(i);
            // Air stacks are caught by isItemBlocked, which treats air as blocked.
            if (sourceItem == null || sourceItem.getAmount() <= 0 || filterSystem.isItemBlocked(sourceItem, filter)) continue;

            int amountToDistribute = Math.min(sourceItem.getAmount(), maxMove - moved);
            int distributed = 0;

            // Each unit rescans the grid, so earlier placements steer later ones. With two enabled
            // empty slots and 2 items, the first item goes to the lower empty slot and the second
            // to the other, because an empty slot beats a partial stack.
            for (int k = 0; k < amountToDistribute; k++) {
                int bestSlot = -1;
                int minAmount = Integer.MAX_VALUE;

                for (int j = 0; j < 9; j++) {
                    if (crafter.isSlotDisabled(j)) continue;
                    ItemStack destItem = to.getItem(j);

                    if (destItem == null || destItem.getType().isAir()) {
                        bestSlot = j;
                        break;
                    }
                    // The fullness check uses the destination item's own stack limit.
                    if (destItem.isSimilar(sourceItem) && destItem.getAmount() < destItem.getMaxStackSize()) {
                        if (destItem.getAmount() < minAmount) {
                            minAmount = destItem.getAmount();
                            bestSlot = j;
                        }
                    }
                }

                if (bestSlot != -1) {
                    ItemStack destItem = to.getItem(bestSlot);
                    if (destItem == null || destItem.getType().isAir()) {
                        // A single-item copy of the source is placed into the empty slot.
                        to.setItem(bestSlot, sourceItem.asQuantity(1));
                    } else {
                        destItem.setAmount(destItem.getAmount() + 1);
                    }
                    distributed++;
                } else {
                    // When no empty or non-full similar slot remains, the rest of this stack stays
                    // in the source.
                    break;
                }
            }

            if (distributed > 0) {
                sourceItem.setAmount(sourceItem.getAmount() - distributed);
                moved += distributed;
            }
        }
    }
}
