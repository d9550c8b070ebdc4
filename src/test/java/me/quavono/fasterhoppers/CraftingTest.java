/*
 * Checks crafting of tiered hoppers. Each tier's recipe accepts only the item of the tier below
 * it, or a plain hopper for slowest. Recipes are rebuilt from recipes.yml on reload, with disabled
 * entries and unknown ingredients skipped.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class CraftingTest extends ServerHarness {

    /** The grid as a server that matches by material lays it out, and the result it would offer. */
    private ItemStack craft(ShapedRecipe recipe, ItemStack middleRow) {
        // Puts redstone above and below the middle row and the given item across it, then presets
        // the recipe's result. It fires the prepare event and returns what is left as the result.
        // A null return means the plugin refused the craft.
        ItemStack redstone = new ItemStack(Material.REDSTONE);
        CraftingInventory grid = new CraftingInventory(null);
        grid.setMatrix(new ItemStack[] {null, redstone, null, middleRow, middleRow, middleRow, null, redstone, null});
        grid.setResult(recipe.getResult());
        call(new PrepareItemCraftEvent(grid, recipe));
        return grid.getResult();
    }

    @Test
    void aTiersRecipeAcceptsOnlyTheExactLowerTier() {
        ShapedRecipe slower = recipes().get("hopper_slower");
        assertTrue(craft(slower, tierItem("slowest")).isSimilar(tierItem("slower")));
        // A plain hopper or the wrong tier in the slower recipe clears the result, even though its
        // material matches.
        assertNull(craft(slower, new ItemStack(Material.HOPPER)));
        assertNull(craft(slower, tierItem("slow")));
        assertTrue(craft(recipes().get("hopper_slowest"), new ItemStack(Material.HOPPER)).isSimilar(tierItem("slowest")));
    }

    @Test
    void recipesAreBuiltFromRecipesYmlSkippingDisabledOnesAndBadIngredients() throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("recipes.yml"));
        config.set("slow.crafting.enabled", false);
        config.set("fast.crafting.recipe", List.of(List.of("AIR", "UNOBTAINIUM", "AIR"), List.of("slow", "slow", "slow")));
        config.set("faster.crafting.recipe", List.of(List.of("DIAMOND", "fast"), List.of("fast", "DIAMOND")));
        config.save(dataFile("recipes.yml"));
        // The reload rebuilds the recipes from the edited file.
        console("fh reload");

        Map<String, ShapedRecipe> recipes = recipes();
        // The TreeSet sorts the keys, so registration order does not matter. hopper_slow is
        // missing because it is disabled, and hopper_fast is missing because of its unknown
        // ingredient.
        assertEquals(List.of("hopper_extreme", "hopper_faster", "hopper_fastest", "hopper_slower", "hopper_slowest"),
                new ArrayList<>(new TreeSet<>(recipes.keySet())));
        // The bad ingredient is reported in lower case.
        assertTrue(log.contains("Invalid recipe ingredient 'unobtainium' for hopper 'fast'. Skipping recipe."));
        ShapedRecipe faster = recipes.get("hopper_faster");
        // The two-row recipe keeps its two-row shape.
        assertEquals(2, faster.getShape().length);
        char diamond = faster.getShape()[0].charAt(0);
        assertTrue(faster.getChoiceMap().get(diamond).test(new ItemStack(Material.DIAMOND)));
        // Equal ingredient names share one key character: the fast item at row 0, column 1 and at
        // row 1, column 0.
        assertEquals(faster.getShape()[1].charAt(0), faster.getShape()[0].charAt(1));
    }
}
