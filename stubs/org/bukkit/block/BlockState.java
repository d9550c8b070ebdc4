// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.persistence.PersistentDataContainer;

public class BlockState {
    protected final Block block;
    private final PersistentDataContainer data;

    BlockState(Block block, PersistentDataContainer data) {
        this.block = block;
        this.data = data;
    }

    public Block getBlock() { return block; }

    public Material getType() { return block.getType(); }

    public Location getLocation() { return block.getLocation(); }

    public World getWorld() { return block.getWorld(); }

    public BlockData getBlockData() { return block.getBlockData(); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Writes this state's data back into the block. */
    public boolean update() {
        BlockState live = block.getState(false);
        if (live == this || live.data == null) return live == this;
        live.data.getKeys().forEach(live.data::remove);
        data.copyTo(live.data, true);
        return true;
    }
}
