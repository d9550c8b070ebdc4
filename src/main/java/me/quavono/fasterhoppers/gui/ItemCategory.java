/*
 * Sorts every item material except air into ten display categories and keeps the resulting lists
 * in a shared static map. Each constant carries display data (a name, icon material, text color
 * and slot) and a predicate that tests the material's name. initialize walks Material.values() and
 * puts each item in the first category whose predicate accepts it. It then adds the unmatched
 * items to INGREDIENTS and sorts every list by the key from getCreativeSortKey. getItemsFor only
 * reads that map, so initialize must run before it returns anything useful.
 */
package me.quavono.fasterhoppers.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Material;

/**
 * The order of the constants matters, because initialize tests the filters in values() order and
 * stops at the first match. Where two filters overlap, the earlier category wins.
 */
public enum ItemCategory {
    /**
     * GLASS names count only when they are not stained glass, SPYGLASS or GLASS_BOTTLE, so stained
     * glass and stained panes fall through to COLORED_BLOCKS. Terracotta counts only when it is
     * not glazed. Concrete powder names do not end in CONCRETE, so they also pass on to
     * COLORED_BLOCKS.
     */
    BUILDING_BLOCKS("Building Blocks", Material.BRICKS, NamedTextColor.GOLD, 0, mat ->
        mat.name().endsWith("_STAIRS") || mat.name().endsWith("_SLAB") || mat.name().endsWith("_WALL") ||
        mat.name().endsWith("_FENCE") || mat.name().endsWith("_GATE") || mat.name().endsWith("_DOOR") ||
        mat.name().endsWith("_TRAPDOOR") || mat.name().endsWith("_PRESSURE_PLATE") || mat.name().endsWith("_BUTTON") ||
        (mat.name().contains("GLASS") && !mat.name().contains("STAINED_GLASS") && !mat.name().equals("SPYGLASS") &&
        !mat.name().equals("GLASS_BOTTLE")) || mat.name().endsWith("_WOOD") || mat.name().endsWith("PLANKS") ||
        mat.name().endsWith("_LOG") || (mat.name().endsWith("TERRACOTTA") && !mat.name().contains("GLAZED")) ||
        (mat.name().endsWith("CONCRETE") && !mat.name().endsWith("POWDER")) || mat.name().startsWith("WAXED_") ||
        mat.name().startsWith("CUT_") || mat.name().endsWith("BRICKS") || mat.name().endsWith("_PILLAR") ||
        List.of("STONE", "GRANITE", "DIORITE", "ANDESITE", "DEEPSLATE", "COBBLESTONE", "SANDSTONE", "RED_SANDSTONE",
                "QUARTZ_BLOCK", "SMOOTH_QUARTZ", "PRISMARINE", "DARK_PRISMARINE", "SEA_LANTERN", "PURPUR_BLOCK",
                "END_STONE", "OBSIDIAN", "CRYING_OBSIDIAN", "NETHERRACK", "CRIMSON_NYLIUM", "WARPED_NYLIUM", "BASALT",
                "BLACKSTONE", "GILDED_BLACKSTONE", "BONE_BLOCK", "BOOKSHELF", "CHISELED_BOOKSHELF", "SCAFFOLDING",
                "HAY_BLOCK", "AMETHYST_BLOCK", "TUFF_BRICKS", "CHISELED_TUFF", "POLISHED_TUFF", "CHISELED_TUFF_BRICKS",
                "PALE_OAK_LOG", "PALE_OAK_PLANKS", "PALE_OAK_WOOD").contains(mat.name())
    ),
    /**
     * Picks up the names BUILDING_BLOCKS excludes: stained glass and panes, concrete powder and
     * glazed terracotta. Plain colored terracotta such as RED_TERRACOTTA was already taken by
     * BUILDING_BLOCKS. Any name that contains CORAL matches.
     */
    COLORED_BLOCKS("Colored Blocks", Material.CYAN_WOOL, NamedTextColor.LIGHT_PURPLE, 2, mat ->
        mat.name().endsWith("_WOOL") || mat.name().endsWith("_CARPET") || mat.name().endsWith("_BED") ||
        mat.name().endsWith("_BANNER") || mat.name().endsWith("_SHULKER_BOX") || mat.name().endsWith("_STAINED_GLASS") ||
        mat.name().endsWith("_STAINED_GLASS_PANE") || mat.name().endsWith("_CONCRETE_POWDER") ||
        mat.name().endsWith("GLAZED_TERRACOTTA") || mat.name().endsWith("_CANDLE") || mat.name().contains("CORAL")
    ),
    /**
     * Flower suffixes count only when mat.isBlock() is true. RAW_ names need a _BLOCK suffix, so
     * RAW_IRON matches no filter and reaches INGREDIENTS through the fallback. Because _ORE is
     * tested here, REDSTONE_ORE is taken before REDSTONE_BLOCKS sees it.
     */
    NATURAL_BLOCKS("Natural Blocks", Material.GRASS_BLOCK, NamedTextColor.GREEN, 4, mat ->
        mat.name().endsWith("_LEAVES") || mat.name().endsWith("_SAPLING") || mat.name().endsWith("_MUSHROOM_BLOCK") ||
        mat.name().endsWith("_STEM") || mat.name().endsWith("_HYPHAE") || mat.name().endsWith("_WART_BLOCK") ||
        mat.name().endsWith("DIRT") || mat.name().endsWith("GRASS_BLOCK") || mat.name().endsWith("PODZOL") ||
        mat.name().endsWith("MYCELIUM") || mat.name().endsWith("FARMLAND") || mat.name().endsWith("DIRT_PATH") ||
        mat.name().endsWith("_ORE") || (mat.name().startsWith("RAW_") && mat.name().endsWith("_BLOCK")) ||
        mat.name().endsWith("_VINES") || mat.name().endsWith("ROOTS") ||
        List.of("SAND", "RED_SAND", "GRAVEL", "CLAY", "ICE", "PACKED_ICE", "BLUE_ICE", "SNOW", "SNOW_BLOCK", "SOUL_SAND",
                "SOUL_SOIL", "PUMPKIN", "CARVED_PUMPKIN", "JACK_O_LANTERN", "MELON", "MOSS_BLOCK", "MOSS_CARPET",
                "SPORE_BLOSSOM", "BIG_DRIPLEAF", "SMALL_DRIPLEAF", "FLOWERING_AZALEA", "AZALEA", "CACTUS", "SUGAR_CANE",
                "BAMBOO", "VINE", "LILY_PAD", "GLOW_LICHEN", "COBWEB", "NETHER_SPROUTS", "CRIMSON_ROOTS", "WARPED_ROOTS",
                "WEEPING_VINES", "TWISTING_VINES", "CHORUS_PLANT", "CHORUS_FLOWER", "POINTED_DRIPSTONE", "DRIPSTONE_BLOCK",
                "TUFF", "CALCITE", "PALE_MOSS_BLOCK", "PALE_MOSS_CARPET", "PALE_HANGING_MOSS").contains(mat.name()) ||
        (mat.isBlock() && (mat.name().endsWith("_TULIP") || mat.name().endsWith("_DAISY") || mat.name().endsWith("_ORCHID") ||
        mat.name().endsWith("ALLIUM") || mat.name().endsWith("POPPY") || mat.name().endsWith("DANDELION") ||
        mat.name().endsWith("CORNFLOWER") || mat.name().endsWith("LILY_OF_THE_VALLEY") || mat.name().endsWith("PEONY") ||
        mat.name().endsWith("ROSE_BUSH") || mat.name().endsWith("LILAC") || mat.name().endsWith("SUNFLOWER") || mat.name().endsWith("FERN")))
    ),
    /**
     * Most tests are suffix matches, so names like BLAST_FURNACE and TRAPPED_CHEST match here.
     * NOTE_BLOCK is also listed in REDSTONE_BLOCKS, but this category is tested first and gets it.
     */
    FUNCTIONAL_BLOCKS("Functional Blocks", Material.OAK_SIGN, NamedTextColor.YELLOW, 6, mat ->
        mat.name().endsWith("_TABLE") || mat.name().endsWith("FURNACE") || mat.name().endsWith("CHEST") ||
        mat.name().endsWith("BARREL") || mat.name().endsWith("ANVIL") || mat.name().endsWith("STONECUTTER") ||
        mat.name().endsWith("GRINDSTONE") || mat.name().endsWith("SMITHING_TABLE") || mat.name().endsWith("LOOM") ||
        mat.name().endsWith("CARTOGRAPHY_TABLE") || mat.name().endsWith("FLETCHING_TABLE") || mat.name().endsWith("LECTERN") ||
        mat.name().endsWith("COMPOSTER") || mat.name().endsWith("JUKEBOX") || mat.name().endsWith("NOTE_BLOCK") ||
        mat.name().endsWith("BEEHIVE") || mat.name().endsWith("BEE_NEST") || mat.name().endsWith("ENDER_CHEST") ||
        mat.name().endsWith("BEACON") || mat.name().endsWith("CONDUIT") || mat.name().endsWith("LODESTONE") ||
        mat.name().endsWith("BELL") || mat.name().endsWith("BREWING_STAND") || mat.name().endsWith("CAULDRON") ||
        mat.name().endsWith("END_PORTAL_FRAME") || mat.name().endsWith("ITEM_FRAME") || mat.name().endsWith("GLOW_ITEM_FRAME") ||
        mat.name().endsWith("ARMOR_STAND") || mat.name().endsWith("PAINTING") || mat.name().endsWith("FLOWER_POT") ||
        mat.name().endsWith("RESPAWN_ANCHOR") || mat.name().endsWith("LIGHTNING_ROD") || mat.name().equals("CRAFTER") ||
        mat.name().equals("TRIAL_SPAWNER") || mat.name().equals("VAULT")
    ),
    /**
     * REDSTONE is a prefix test, so REDSTONE, REDSTONE_TORCH and REDSTONE_BLOCK land here. The
     * RAIL suffix alone already covers the detector, activator and powered rail names.
     */
    REDSTONE_BLOCKS("Redstone Blocks", Material.REDSTONE, NamedTextColor.RED, 8, mat ->
        mat.name().startsWith("REDSTONE") || mat.name().endsWith("PISTON") || mat.name().endsWith("OBSERVER") ||
        mat.name().endsWith("REPEATER") || mat.name().endsWith("COMPARATOR") || mat.name().endsWith("DISPENSER") ||
        mat.name().endsWith("DROPPER") || mat.name().endsWith("HOPPER") || mat.name().endsWith("LEVER") ||
        mat.name().endsWith("RAIL") || mat.name().endsWith("DETECTOR_RAIL") || mat.name().endsWith("ACTIVATOR_RAIL") ||
        mat.name().endsWith("POWERED_RAIL") || mat.name().endsWith("DAYLIGHT_DETECTOR") || mat.name().endsWith("SCULK_SENSOR") ||
        mat.name().endsWith("TRIPWIRE_HOOK") || mat.name().endsWith("TARGET") || mat.name().endsWith("NOTE_BLOCK") ||
        mat.name().endsWith("TNT") || mat.name().equals("COPPER_BULB") || mat.name().equals("COPPER_GRATE")
    ),
    /**
     * This category is tested before COMBAT, so axes land here. TNT_MINECART also lands here
     * through the _MINECART suffix. MILK_BUCKET is excluded from the BUCKET test, which lets it
     * reach FOOD_DRINKS. CARROT_ON_A_STICK matches here before the STICK suffix in INGREDIENTS is
     * tried.
     */
    TOOLS_UTILITIES("Tools & Utilities", Material.DIAMOND_PICKAXE, NamedTextColor.AQUA, 45, mat ->
        mat.name().endsWith("_PICKAXE") || mat.name().endsWith("_AXE") || mat.name().endsWith("_SHOVEL") ||
        mat.name().endsWith("_HOE") || mat.name().endsWith("SHEARS") || mat.name().endsWith("FLINT_AND_STEEL") ||
        (mat.name().endsWith("BUCKET") && !mat.name().equals("MILK_BUCKET")) || mat.name().endsWith("BOWL") ||
        mat.name().endsWith("SPYGLASS") || mat.name().endsWith("COMPASS") || mat.name().endsWith("CLOCK") ||
        mat.name().endsWith("LEAD") || mat.name().endsWith("SADDLE") || mat.name().endsWith("FISHING_ROD") ||
        mat.name().endsWith("ELYTRA") || mat.name().endsWith("_BOAT") || mat.name().endsWith("_MINECART") ||
        mat.name().endsWith("_SIGN") || mat.name().endsWith("MAP") || mat.name().endsWith("NAME_TAG") ||
        mat.name().endsWith("BOOK") || mat.name().endsWith("WRITABLE_BOOK") || mat.name().endsWith("WRITTEN_BOOK") ||
        mat.name().endsWith("KNOWLEDGE_BOOK") || mat.name().endsWith("ENCHANTED_BOOK") || mat.name().endsWith("BUNDLE") ||
        mat.name().endsWith("_HORSE_ARMOR") || mat.name().endsWith("CARROT_ON_A_STICK") ||
        mat.name().endsWith("WARPED_FUNGUS_ON_A_STICK") || mat.name().equals("TRIAL_KEY") ||
        mat.name().equals("OMINOUS_TRIAL_KEY")
    ),
    /**
     * The BOW suffix already matches CROSSBOW, and the ARROW suffix matches any longer arrow name.
     * An _AXE name never arrives here, because TOOLS_UTILITIES claims it first.
     */
    COMBAT("Combat", Material.NETHERITE_SWORD, NamedTextColor.GRAY, 47, mat ->
        mat.name().endsWith("_SWORD") || mat.name().endsWith("_AXE") || mat.name().endsWith("BOW") ||
        mat.name().endsWith("CROSSBOW") || mat.name().endsWith("TRIDENT") || mat.name().endsWith("SHIELD") ||
        mat.name().endsWith("_HELMET") || mat.name().endsWith("_CHESTPLATE") || mat.name().endsWith("_LEGGINGS") ||
        mat.name().endsWith("_BOOTS") || mat.name().endsWith("TURTLE_SHELL") || mat.name().endsWith("ARROW") ||
        mat.name().endsWith("TOTEM_OF_UNDYING") || mat.name().endsWith("TNT_MINECART") || mat.name().equals("MACE") ||
        mat.name().equals("WIND_CHARGE")
    ),
    /**
     * isEdible() is checked first; the three potions and MILK_BUCKET are added by exact name
     * alongside it.
     */
    FOOD_DRINKS("Food & Drinks", Material.GOLDEN_APPLE, NamedTextColor.DARK_RED, 49, mat ->
        mat.isEdible() || mat.name().equals("POTION") || mat.name().equals("SPLASH_POTION") ||
        mat.name().equals("LINGERING_POTION") || mat.name().equals("MILK_BUCKET")
    ),
    /**
     * Besides its own matches, this list also receives every material that no filter accepted. The
     * EGG test skips _SPAWN_EGG names so they reach SPAWN_EGGS, while EGG and DRAGON_EGG still
     * match here. The REDSTONE suffix never applies, since REDSTONE_BLOCKS is tested earlier and
     * takes that name.
     */
    INGREDIENTS("Ingredients", Material.IRON_INGOT, NamedTextColor.DARK_AQUA, 51, mat ->
        mat.name().endsWith("_INGOT") || mat.name().endsWith("_NUGGET") || mat.name().endsWith("_DYE") ||
        mat.name().endsWith("DIAMOND") || mat.name().endsWith("EMERALD") || mat.name().endsWith("COAL") ||
        mat.name().endsWith("CHARCOAL") || mat.name().endsWith("LAPIS_LAZULI") || mat.name().endsWith("QUARTZ") ||
        mat.name().endsWith("AMETHYST_SHARD") || mat.name().endsWith("STICK") || mat.name().endsWith("FLINT") ||
        mat.name().endsWith("FEATHER") || mat.name().endsWith("GUNPOWDER") || mat.name().endsWith("STRING") ||
        mat.name().endsWith("BONE") || mat.name().endsWith("BONE_MEAL") || mat.name().endsWith("SUGAR") ||
        mat.name().endsWith("WHEAT") || mat.name().endsWith("WHEAT_SEEDS") ||
        (mat.name().endsWith("EGG") && !mat.name().endsWith("_SPAWN_EGG")) ||
        mat.name().endsWith("GLOWSTONE_DUST") || mat.name().endsWith("REDSTONE") || mat.name().endsWith("PAPER") ||
        mat.name().endsWith("SLIME_BALL") || mat.name().endsWith("ENDER_PEARL") || mat.name().endsWith("ENDER_EYE") ||
        mat.name().endsWith("BLAZE_ROD") || mat.name().endsWith("BLAZE_POWDER") || mat.name().endsWith("GHAST_TEAR") ||
        mat.name().endsWith("NETHER_WART") || mat.name().endsWith("GOLDEN_CARROT") || mat.name().endsWith("SPIDER_EYE") ||
        mat.name().endsWith("FERMENTED_SPIDER_EYE") || mat.name().endsWith("MAGMA_CREAM") ||
        mat.name().endsWith("DRAGON_BREATH") || mat.name().endsWith("PHANTOM_MEMBRANE") || mat.name().endsWith("RABBIT_FOOT") ||
        mat.name().endsWith("PUFFERFISH") || mat.name().endsWith("GLISTERING_MELON_SLICE") || mat.name().endsWith("NETHER_STAR") ||
        mat.name().endsWith("HEART_OF_THE_SEA") || mat.name().endsWith("SCUTE") || mat.name().endsWith("HONEYCOMB") ||
        mat.name().equals("LEATHER") || mat.name().endsWith("EXPERIENCE_BOTTLE") || mat.name().endsWith("DRAGON_EGG") ||
        mat.name().endsWith("MUSIC_DISC_13") || mat.name().equals("BREEZE_ROD") || mat.name().equals("HEAVY_CORE") ||
        mat.name().contains("POTTERY_SHERD") || mat.name().contains("ARMOR_TRIM") || mat.name().equals("RESIN_CLUMP") ||
        mat.name().equals("RESIN_BRICK")
    ),
    /**
     * As the last constant, this only sees names that every earlier filter rejected. The
     * INGREDIENTS EGG test excluding _SPAWN_EGG is what lets them through.
     */
    SPAWN_EGGS("Spawn Eggs", Material.PIG_SPAWN_EGG, NamedTextColor.LIGHT_PURPLE, 53, mat -> mat.name().endsWith("_SPAWN_EGG"));

    private final String displayName;
    private final Material icon;
    private final TextColor color;
    /**
     * Value returned by getSlot; the constants use 0, 2, 4, 6 and 8, then 45 through 53 in steps
     * of two.
     */
    private final int slot;
    /**
     * Applied only by initialize. A match here counts only if no earlier constant's filter already
     * matched.
     */
    private final Predicate<Material> filter;
    /**
     * Shared mutable state, filled only by initialize. EnumMap iterates keys in declaration order,
     * and the map stays empty until initialize first runs.
     */
    private static final Map<ItemCategory, List<Material>> categorizedItems = new EnumMap<>(ItemCategory.class);

    ItemCategory(String displayName, Material icon, TextColor color, int slot, Predicate<Material> filter) {
        this.displayName = displayName;
        this.icon = icon;
        this.color = color;
        this.slot = slot;
        this.filter = filter;
    }

    public String getDisplayName() { return displayName; }
    public Material getIcon() { return icon; }
    public TextColor getColor() { return color; }
    public int getSlot() { return slot; }

    /**
     * Rebuilds everything from scratch: clear() drops the earlier lists, so calling it twice does
     * not duplicate entries. Each material is tested against the filters one by one until one
     * matches, so at most ten predicates run per item.
     */
    public static void initialize() {
        categorizedItems.clear();
        // Every category gets a list up front, so the get(category) calls below never return null.
        // A category that matches nothing still maps to an empty list.
        for (ItemCategory category : values()) {
            categorizedItems.put(category, new ArrayList<>());
        }

        // Each item goes into the first category whose filter matches
        List<Material> uncategorized = new ArrayList<>();
        for (Material mat : Material.values()) {
            // Skips materials that are not items, and air, so these appear in no list, not even
            // the INGREDIENTS fallback.
            if (!mat.isItem() || mat.isAir()) continue;
            boolean found = false;
            for (ItemCategory category : values()) {
                if (category.filter.test(mat)) {
                    categorizedItems.get(category).add(mat);
                    found = true;
                    // Leaving the loop at the first match keeps each material in exactly one list.
                    break;
                }
            }
            if (!found) {
                uncategorized.add(mat);
            }
        }
        // Anything unmatched ends up under ingredients
        categorizedItems.get(INGREDIENTS).addAll(uncategorized);

        // Sorting runs after the fallback addAll, so unmatched items are ordered together with
        // INGREDIENTS' own entries. Every key ends with the full material name, so no two
        // materials tie.
        for (List<Material> list : categorizedItems.values()) {
            list.sort(Comparator.comparing(ItemCategory::getCreativeSortKey));
        }
    }

    /**
     * Returns the map's own list rather than a copy, so a caller that modifies it changes what
     * later calls see until initialize rebuilds. Before initialize, getOrDefault hands back a
     * fresh empty list on every call.
     */
    public static List<Material> getItemsFor(ItemCategory category) {
        return categorizedItems.getOrDefault(category, new ArrayList<>());
    }

    /**
     * The order matters: getCreativeSortKey takes the first entry the name contains, and that
     * entry's index orders the wood group. OAK is checked before DARK_OAK and PALE_OAK, so
     * DARK_OAK_LOG gets index 00 and sorts among the oak names.
     */
    private static final List<String> WOOD_TYPES = List.of("OAK", "SPRUCE", "BIRCH", "JUNGLE", "ACACIA", "DARK_OAK", "MANGROVE", "CHERRY", "BAMBOO", "CRIMSON", "WARPED", "PALE_OAK");
    /**
     * Same first-match rule. STONE is entry 0, so COBBLESTONE, SANDSTONE, END_STONE and REDSTONE
     * all get index 00, while NETHER_BRICKS reaches entry 9 and gets 09.
     */
    private static final List<String> STONE_TYPES = List.of("STONE", "ANDESITE", "DIORITE", "GRANITE", "SANDSTONE", "RED_SANDSTONE", "COBBLESTONE", "DEEPSLATE", "BLACKSTONE", "NETHER_BRICK", "BRICK", "PRISMARINE", "QUARTZ", "END_STONE", "TUFF");

    // Groups wood, stone and colored variants together, in that order, before everything else
    private static String getCreativeSortKey(Material mat) {
        // Builds a key whose leading letter picks the group and whose tail is the material name.
        // The letters are A for wood, B for stone, C to F for wool, terracotta, concrete and
        // glass, and Z for the rest. Plain string order therefore sorts by group, then by type
        // index, then alphabetically.
        String name = mat.name();

        for (int i = 0; i < WOOD_TYPES.size(); i++) {
            if (name.contains(WOOD_TYPES.get(i))) {
                // %02d pads the index so string comparison follows numeric order: index 2 becomes
                // 02 and sorts before 10, whereas an unpadded 2 would sort after 10. For example,
                // SPRUCE_PLANKS becomes A_WOOD_01_SPRUCE_PLANKS.
                return "A_WOOD_" + String.format("%02d", i) + "_" + name;
            }
        }

        // Reached only when the name contains no wood type, so a name containing both a wood type
        // and a stone type is keyed as wood.
        for (int i = 0; i < STONE_TYPES.size(); i++) {
            if (name.contains(STONE_TYPES.get(i))) {
                return "B_STONE_" + String.format("%02d", i) + "_" + name;
            }
        }

        // These contains checks run in this order and the first hit wins. Colored variants that
        // share a suffix then sort by their color prefix, for example BLACK_WOOL before
        // WHITE_WOOL.
        if (name.contains("WOOL")) return "C_WOOL_" + name;
        if (name.contains("TERRACOTTA")) return "D_TERRACOTTA_" + name;
        if (name.contains("CONCRETE")) return "E_CONCRETE_" + name;
        if (name.contains("GLASS")) return "F_GLASS_" + name;

        // Z sorts after A to F, so every other material comes last, ordered by plain name.
        return "Z_" + name;
    }
}
