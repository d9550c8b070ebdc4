// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.block.Container;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getZ() { return z; }

    /** Snapshots of the container blocks that stand in this chunk. */
    public BlockState[] getTileEntities() {
        return world.blocksIn(this).stream().map(b -> b.getState())
                .filter(s -> s instanceof Container).toArray(BlockState[]::new);
    }
}
