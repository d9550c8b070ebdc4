// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.inventory;

import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {

    record MaterialChoice(Material material) implements RecipeChoice {
        @Override
        public boolean test(ItemStack item) { return item.getType() == material; }
    }

    /** Matches only stacks similar to its own, meta and all. */
    record ExactChoice(ItemStack item) implements RecipeChoice {
        @Override
        public boolean test(ItemStack other) { return item.isSimilar(other); }
    }
}
