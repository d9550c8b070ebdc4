/*
 * Keeps the plugin's hopper cache in step with chunk loading. When a chunk loads, its hoppers are
 * registered through the plugin. When it unloads, each hopper tile entity in it is removed from
 * the cache by its block key.
 */
package me.quavono.fasterhoppers.listeners;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class WorldListener implements Listener {

    private final FasterHoppers plugin;

    public WorldListener(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        plugin.registerHoppersInChunk(event.getChunk());
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // Hoppers of an unloaded chunk leave the cache until the chunk loads again.
        for (BlockState state : event.getChunk().getTileEntities()) {
            // Only hopper states are removed. BlockKey.from keeps just the world and the block
            // coordinates, so this key matches the one used for cache lookups elsewhere.
            if (state instanceof Hopper) {
                plugin.getHopperCache().remove(BlockKey.from(state.getLocation()));
            }
        }
    }
}
