/*
 * Decides which slots a hopper-style transfer may take from or put into for a given inventory and
 * face, and whether an item fits a slot. Furnaces and brewing stands get fixed slot lists and
 * per-slot item checks; any other inventory exposes all its slots and accepts any item.
 * TransferHandler asks for extraction slots, then insertion slots for each item, then checks each
 * slot before placing into it.
 */
package me.quavono.fasterhoppers.hopper.system;

import java.util.EnumSet;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class ContainerRules {
    /**
     * Materials accepted in brewing stand slot 3, the ingredient slot, by isItemValidForSlot.
     */
    private static final EnumSet<Material> BREWING_INGREDIENTS = EnumSet.of(
            Material.NETHER_WART, Material.REDSTONE, Material.GLOWSTONE_DUST, Material.GUNPOWDER,
            Material.DRAGON_BREATH, Material.FERMENTED_SPIDER_EYE, Material.BLAZE_POWDER,
            Material.GHAST_TEAR, Material.GLISTERING_MELON_SLICE, Material.GOLDEN_CARROT,
            Material.MAGMA_CREAM, Material.PUFFERFISH, Material.RABBIT_FOOT,
            Material.SUGAR, Material.SPIDER_EYE, Material.TURTLE_HELMET, Material.PHANTOM_MEMBRANE
    );

    /**
     * A furnace pulled from with direction DOWN yields only slot 2, and a brewing stand yields
     * slots 0-2 from any face. Otherwise every index from 0 to size-1 is returned, so a 27-slot
     * chest gives 0 through 26.
     */
    public int[] getValidSlotsForExtraction(Inventory inventory, BlockFace direction) {
        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof Furnace && direction == BlockFace.DOWN) return new int[]{2};
        if (holder instanceof BrewingStand) return new int[]{0, 1, 2};
        int[] slots = new int[inventory.getSize()];
        for(int i=0; i<slots.length; i++) slots[i] = i;
        return slots;
    }

    /**
     * Into a furnace, DOWN targets slot 0 and any other face slot 1. Into a brewing stand, DOWN
     * targets slot 3, blaze powder from other faces slot 4, and anything else, including a null
     * item, slots 0-2.
     */
    public int[] getValidSlotsForInsertion(Inventory inventory, BlockFace direction, ItemStack item) {
        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof Furnace) {
            return (direction == BlockFace.DOWN) ? new int[]{0} : new int[]{1};
        }
        if (holder instanceof BrewingStand) {
            if (direction == BlockFace.DOWN) return new int[]{3};
            if (item != null && item.getType() == Material.BLAZE_POWDER) return new int[]{4};
            return new int[]{0, 1, 2};
        }
        int[] slots = new int[inventory.getSize()];
        for(int i=0; i<slots.length; i++) slots[i] = i;
        return slots;
    }

    /**
     * Stack must be non-null because its type is read directly. Potion slots take any material
     * whose name contains POTION, such as SPLASH_POTION, or a glass bottle; brewing stand slots
     * outside 0-4 are refused.
     */
    public boolean isItemValidForSlot(Inventory inventory, ItemStack stack, int slot) {
        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof BrewingStand) {
            if (slot == 4) return stack.getType() == Material.BLAZE_POWDER;
            if (slot == 3) return BREWING_INGREDIENTS.contains(stack.getType());
            if (slot >= 0 && slot <= 2) return stack.getType().name().contains("POTION") || stack.getType() == Material.GLASS_BOTTLE;
            return false;
        }
        // Only furnace slot 1 is checked here; furnace slots 0 and 2 accept anything.
        if (holder instanceof Furnace && slot == 1) return isFuel(stack.getType());
        return true;
    }

    /**
     * Lava bucket, blaze rod, any log or plank, or a name containing COAL that does not end in
     * _ORE: COAL_BLOCK and CHARCOAL pass, while COAL_ORE and DEEPSLATE_COAL_ORE fail.
     */
    private boolean isFuel(Material mat) {
        return mat == Material.LAVA_BUCKET || mat == Material.BLAZE_ROD || Tag.LOGS.isTagged(mat) || Tag.PLANKS.isTagged(mat) || (mat.name().contains("COAL") && !mat.name().endsWith("_ORE"));
    }
}
