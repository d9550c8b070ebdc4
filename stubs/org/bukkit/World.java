// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class World {
    private record Pos(int x, int y, int z) {}

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<Pos, Block> blocks = new HashMap<>();
    private final Set<List<Integer>> loadedChunks = new LinkedHashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    /** Made by the host; blocks start as air, and a chunk loads when one of its blocks is asked for. */
    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public UUID getUID() { return uid; }

    public Block getBlockAt(int x, int y, int z) {
        loadChunk(x >> 4, z >> 4);
        return blocks.computeIfAbsent(new Pos(x, y, z), p -> new Block(this, x, y, z));
    }

    /**
     * This only wraps the coordinates and loads nothing, unlike Bukkit, whose getChunkAt loads the
     * chunk first.
     */
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }

    public boolean isChunkLoaded(int x, int z) { return loadedChunks.contains(List.of(x, z)); }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.stream().map(c -> getChunkAt(c.get(0), c.get(1))).toArray(Chunk[]::new);
    }

    public void loadChunk(int x, int z) {
        if (loadedChunks.add(List.of(x, z))) {
            Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(x, z)));
        }
    }

    public boolean unloadChunk(int x, int z) {
        if (!isChunkLoaded(x, z)) return false;
        Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(getChunkAt(x, z)));
        return loadedChunks.remove(List.of(x, z));
    }

    List<Block> blocksIn(Chunk chunk) {
        return blocks.values().stream()
                .filter(b -> b.getX() >> 4 == chunk.getX() && b.getZ() >> 4 == chunk.getZ()).toList();
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<? super Entity> filter) {
        return entities.stream().filter(e -> box.overlaps(e.getBoundingBox()) && filter.test(e)).toList();
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location.clone());
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    /**
     * The drop lands exactly at the location; Bukkit moves a naturally dropped item by a small
     * random offset within the block.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = spawn(location, Item.class);
        drop.setItemStack(item);
        return drop;
    }
}
