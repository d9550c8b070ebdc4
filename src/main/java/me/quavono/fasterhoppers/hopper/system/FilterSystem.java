/*
 * Decides whether a hopper's filter stops an item from moving.
 */
package me.quavono.fasterhoppers.hopper.system;

import org.bukkit.inventory.ItemStack;

public class FilterSystem {

    /**
     * Null or air items always count as blocked, and a null filter blocks nothing. Whitelist
     * blocks items outside the set, blacklist blocks items inside it, and any other mode string
     * blocks nothing; the match is case-sensitive, so "Whitelist" falls to default.
     */
    public boolean isItemBlocked(ItemStack item, FilterData filter) {
        if (item == null || item.getType().isAir()) {
            return true;
        }

        if (filter == null) {
            return false;
        }

        boolean itemIsInList = filter.materials().contains(item.getType());

        return switch (filter.mode()) {
            case "whitelist" -> !itemIsInList;
            case "blacklist" -> itemIsInList;
            default -> false;
        };
    }
}
