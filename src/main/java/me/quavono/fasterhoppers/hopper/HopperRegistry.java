/*
 * Loads hopper tiers from the recipes configuration and registers their shaped crafting recipes
 * with the server. loadHoppers resets all state and strips every recipe under this plugin's
 * namespace. It then builds HopperType objects in a fixed tier order before building any recipe,
 * because a recipe may use another tier's item as an ingredient. createRecipe turns a configured
 * grid into shape strings with one letter per distinct ingredient, and getChoiceFor resolves each
 * ingredient to a tier item or a vanilla material. The three collections are handed out live and
 * refilled on every reload.
 */
package me.quavono.fasterhoppers.hopper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import me.quavono.fasterhoppers.FasterHoppers;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.jetbrains.annotations.Nullable;

public class HopperRegistry {

    private final FasterHoppers plugin;
    /**
     * Maps a tier id to its type; filled only in pass 1 and read by getChoiceFor when resolving
     * ingredients.
     */
    private final Map<String, HopperType> hopperTypes = new HashMap<>();
    /**
     * Holds the ids found in the config, in DEFAULT_IDS order whatever their order in the file.
     */
    private final List<String> orderedHopperIds = new ArrayList<>();
    /**
     * Holds the keys of the recipes actually added to the server during the last load.
     */
    private final List<NamespacedKey> recipeKeys = new ArrayList<>();

    /**
     * Only these ids are ever read from the config; any other top-level key is ignored.
     */
    private static final List<String> DEFAULT_IDS = Arrays.asList("slowest", "slower", "slow", "fast", "faster", "fastest", "extreme");

    public HopperRegistry(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    public void loadHoppers() {
        hopperTypes.clear();
        recipeKeys.clear();
        orderedHopperIds.clear();
        // Removing by namespace rather than by recipeKeys also clears recipes left by a previous
        // load, so re-adding the same keys below does not collide.
        removeOurRecipes();

        FileConfiguration config = plugin.getConfigManager().getRecipesConfig();
        // An empty path returns the root section, so each top-level key is treated as a tier id.
        ConfigurationSection hopperSection = config.getConfigurationSection("");
        if (hopperSection == null) {
            plugin.getLogger().severe("recipes.yml is empty or invalid.");
            return;
        }

        // Determine a stable, predefined order
        for (String id : DEFAULT_IDS) {
            if (hopperSection.contains(id)) orderedHopperIds.add(id);
        }

        // Pass 1: Create all HopperType objects
        for (String id : orderedHopperIds) {
            // An id that exists but holds a plain value rather than a section is skipped without a
            // log message.
            if (!config.isConfigurationSection(id)) continue;
            try {
                int speed = config.getInt(id + ".speed");
                String displayName = config.getString(id + ".display-name");
                String name = config.getString(id + ".name");
                List<String> lore = config.getStringList(id + ".lore");

                HopperType type = new HopperType(plugin, id, speed, name, displayName, lore);
                hopperTypes.put(id, type);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load definition for '" + id + "'", e);
            }
        }

        // Pass 2: Create all recipes, now that all hoppers exist
        int recipeCount = 0;
        // Iterates in HashMap order, not tier order; that is fine because every type already
        // exists by now.
        for (HopperType type : hopperTypes.values()) {
            if (!config.getBoolean(type.getId() + ".crafting.enabled", false)) continue;
            try {
                List<?> rawRecipeList = config.getList(type.getId() + ".crafting.recipe");
                if (rawRecipeList == null) continue;

                ShapedRecipe recipe = createRecipe(type, rawRecipeList);
                if (recipe != null) {
                    Bukkit.addRecipe(recipe);
                    recipeKeys.add(recipe.getKey());
                    recipeCount++;
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to create recipe for '" + type.getId() + "'", e);
            }
        }
        plugin.getLogger().info("Registered " + hopperTypes.size() + " hopper types and " + recipeCount + " custom recipes.");
    }

    private void removeOurRecipes() {
        Iterator<Recipe> iterator = plugin.getServer().recipeIterator();
        while (iterator.hasNext()) {
            Recipe recipe = iterator.next();
            // A NamespacedKey built from the plugin uses the plugin name in lower case, so the
            // comparison ignores case to catch the keys made in createRecipe.
            if (recipe instanceof Keyed keyed && keyed.getKey().getNamespace().equalsIgnoreCase(plugin.getName())) {
                iterator.remove();
            }
        }
    }

    @Nullable
    private ShapedRecipe createRecipe(HopperType resultType, List<?> recipeGrid) {
        // More than three rows, a row with more than three entries, or a row that is not a list
        // makes the whole recipe null, which the caller skips without logging.
        if (recipeGrid.size() > 3) return null;

        NamespacedKey recipeKey = new NamespacedKey(plugin, "hopper_" + resultType.getId().toLowerCase());
        ShapedRecipe shapedRecipe = new ShapedRecipe(recipeKey, resultType.getItem());

        List<String> shapeList = new ArrayList<>();
        Map<String, Character> ingredientCharMap = new HashMap<>();
        char firstChar = 'A';

        for (Object rowObj : recipeGrid) {
            if (rowObj instanceof List) {
                List<?> row = (List<?>) rowObj;
                if (row.size() > 3) return null;

                StringBuilder rowShape = new StringBuilder();
                for (Object itemObj : row) {
                    String itemIdentifier = itemObj.toString().toLowerCase();
                    // Each new ingredient gets the next letter after 'A', counted by the distinct
                    // ingredients seen so far, and "air" becomes a blank cell; rows [iron_ingot,
                    // hopper, iron_ingot] and [air, iron_ingot, air] give "ABA" and " A ".
                    char c = itemIdentifier.equals("air") ? ' ' : ingredientCharMap.computeIfAbsent(itemIdentifier, k -> (char)(firstChar + ingredientCharMap.size()));
                    rowShape.append(c);
                }
                shapeList.add(rowShape.toString());
            } else {
                return null;
            }
        }

        shapedRecipe.shape(shapeList.toArray(new String[0]));

        // One unresolved ingredient rejects the whole recipe rather than leaving a letter with no
        // ingredient.
        for (Map.Entry<String, Character> entry : ingredientCharMap.entrySet()) {
            RecipeChoice choice = getChoiceFor(entry.getKey());
            if (choice == null) {
                plugin.getLogger().warning("Invalid recipe ingredient '" + entry.getKey() + "' for hopper '" + resultType.getId() + "'. Skipping recipe.");
                return null;
            }
            shapedRecipe.setIngredient(entry.getValue(), choice);
        }
        return shapedRecipe;
    }

    @Nullable
    private RecipeChoice getChoiceFor(String identifier) {
        // Tier ids are checked first, so an id that also names a material resolves to that tier's
        // item; ExactChoice asks for the full item, including its tagged data at the tier's base
        // speed.
        if (hopperTypes.containsKey(identifier.toLowerCase())) {
            return new RecipeChoice.ExactChoice(hopperTypes.get(identifier.toLowerCase()).getItem());
        }
        // matchMaterial is given the upper-cased name; anything it cannot match gives null.
        Material material = Material.matchMaterial(identifier.toUpperCase());
        if (material != null) {
            return new RecipeChoice.MaterialChoice(material);
        }
        return null;
    }

    /**
     * These return the internal collections themselves, so callers see registry state and can
     * alter it.
     */
    public Map<String, HopperType> getHopperTypes() { return hopperTypes; }
    public List<String> getOrderedHopperIds() { return orderedHopperIds; }
    public List<NamespacedKey> getRecipeKeys() { return recipeKeys; }
}
