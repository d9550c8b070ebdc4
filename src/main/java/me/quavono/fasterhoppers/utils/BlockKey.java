package me.quavono.fasterhoppers.utils;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Key of the plugin's hopper cache: a block's world and coordinates, so two locations inside the
 * same block give equal keys.
 */
public record BlockKey(UUID worldId, int x, int y, int z) {

    public static BlockKey from(Location location) {
        return new BlockKey(location.getWorld().getUID(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
