// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // (max stack size,) flags: 1 a block, 2 edible
    AIR(0, 0), STONE(1), COBBLESTONE(1), GRANITE(1), DIORITE(1), ANDESITE(1), DEEPSLATE(1), BRICKS(1),
    STONE_BRICKS(1), SAND(1), GRAVEL(1), DIRT(1), GRASS_BLOCK(1), OAK_LOG(1), SPRUCE_LOG(1), BIRCH_LOG(1),
    OAK_PLANKS(1), SPRUCE_PLANKS(1), BIRCH_PLANKS(1), OAK_LEAVES(1), OAK_SAPLING(1), GLASS(1), WHITE_WOOL(1),
    BLACK_WOOL(1), CYAN_WOOL(1), RED_WOOL(1), WHITE_STAINED_GLASS_PANE(1), GRAY_STAINED_GLASS_PANE(1),
    LIGHT_GRAY_STAINED_GLASS_PANE(1), IRON_ORE(1), COAL_ORE(1), IRON_BLOCK(1), GOLD_BLOCK(1), DIAMOND_BLOCK(1),
    REDSTONE_BLOCK(1), OBSIDIAN(1), HOPPER(1), CHEST(1), BARREL(1), FURNACE(1), BREWING_STAND(1), CRAFTER(1),
    CRAFTING_TABLE(1), OAK_SIGN(16, 1), RAIL(1), REPEATER(1), REDSTONE_TORCH(1), BARRIER(1), TNT(1),
    DIAMOND_PICKAXE(1, 0), IRON_PICKAXE(1, 0), NETHERITE_SWORD(1, 0), IRON_SWORD(1, 0), BOW(1, 0),
    TURTLE_HELMET(1, 0), SHIELD(1, 0), COMPASS(0), ARROW(0), LAVA_BUCKET(1, 0), WATER_BUCKET(1, 0), BUCKET(16, 0),
    GOLDEN_APPLE(2), APPLE(2), BREAD(2), GOLDEN_CARROT(2), PUFFERFISH(2), SPIDER_EYE(2), POTION(1, 0),
    IRON_INGOT(0), GOLD_INGOT(0), COPPER_INGOT(0), IRON_NUGGET(0), GOLD_NUGGET(0), DIAMOND(0), EMERALD(0),
    COAL(0), CHARCOAL(0), LAPIS_LAZULI(0), QUARTZ(0), STICK(0), FLINT(0), FEATHER(0), GUNPOWDER(0), STRING(0),
    BONE(0), SUGAR(0), WHEAT(0), EGG(16, 0), GLOWSTONE_DUST(0), REDSTONE(0), PAPER(0), SLIME_BALL(0),
    ENDER_PEARL(16, 0), BLAZE_ROD(0), BLAZE_POWDER(0), GHAST_TEAR(0), NETHER_WART(0), FERMENTED_SPIDER_EYE(0),
    MAGMA_CREAM(0), DRAGON_BREATH(0), PHANTOM_MEMBRANE(0), RABBIT_FOOT(0), GLISTERING_MELON_SLICE(0),
    GLASS_BOTTLE(0), LIME_DYE(0), RED_DYE(0), LEATHER(0), PIG_SPAWN_EGG(0);

    private final int maxStack;
    private final int flags;

    Material(int flags) {
        this(64, flags);
    }

    Material(int maxStack, int flags) {
        this.maxStack = maxStack;
        this.flags = flags;
    }

    /**
     * Strips the namespace and turns single spaces into underscores; Bukkit also collapses runs of
     * whitespace and drops other non-word characters before the lookup, so some names it accepts
     * give null here.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getMaxStackSize() { return maxStack; }

    public boolean isAir() { return this == AIR; }

    public boolean isItem() { return true; }

    public boolean isBlock() { return (flags & 1) != 0; }

    public boolean isEdible() { return (flags & 2) != 0; }
}
