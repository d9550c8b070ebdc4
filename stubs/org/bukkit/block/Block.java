// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    /** The tile entity of a container block: its live state, which holds its inventory and data. */
    private Container tile;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        int size = switch (type) {
            case HOPPER, BREWING_STAND -> 5;
            case FURNACE -> 3;
            case CRAFTER -> 9;
            case CHEST, BARREL -> 27;
            default -> 0;
        };
        tile = null;
        if (size > 0) {
            tile = newState(new PersistentDataContainer(), null);
            tile.inventory = new Inventory(tile, size);
        }
    }

    Container newState(PersistentDataContainer data, Inventory inventory) {
        return switch (type) {
            case HOPPER -> new Hopper(this, data, inventory);
            case FURNACE -> new Furnace(this, data, inventory);
            case BREWING_STAND -> new BrewingStand(this, data, inventory);
            case CRAFTER -> new Crafter(this, data, inventory);
            default -> new Container(this, data, inventory);
        };
    }

    /** A hopper of the stand-in always points down. */
    public BlockData getBlockData() {
        return type == Material.HOPPER ? (Directional) () -> BlockFace.DOWN : new BlockData() { };
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    /** Powered while a redstone block stands beside it. */
    public boolean isBlockIndirectlyPowered() {
        for (BlockFace face : BlockFace.values()) {
            if (face != BlockFace.SELF && getRelative(face).getType() == Material.REDSTONE_BLOCK) return true;
        }
        return false;
    }

    public BlockState getState() { return getState(true); }

    /** A snapshot keeps a copy of the block's data until update(); the live state is the block's own. */
    public BlockState getState(boolean useSnapshot) {
        if (tile == null) return new BlockState(this, null);
        if (!useSnapshot) return tile;
        PersistentDataContainer copy = new PersistentDataContainer();
        tile.getPersistentDataContainer().copyTo(copy, true);
        return newState(copy, tile.getInventory());
    }
}
