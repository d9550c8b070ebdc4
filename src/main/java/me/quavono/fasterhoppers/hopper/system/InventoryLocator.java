/*
 * Finds the inventory a hopper pulls from, the block above it, and the one it pushes to, the block
 * on its facing side. A container block state wins; otherwise, and always for air, the block's
 * space is searched for a storage minecart, hopper minecart or chest boat. Null is returned when
 * nothing qualifies, and TransferHandler then moves nothing.
 */
package me.quavono.fasterhoppers.hopper.system;

import java.util.Collection;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.Hopper;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.util.BoundingBox;

public class InventoryLocator {

    public Inventory findSourceInventory(Hopper hopper) {
        Block blockAbove = hopper.getBlock().getRelative(BlockFace.UP);
        // Air cannot hold a container, so the state lookup is skipped and only entities are
        // searched.
        if (blockAbove.getType().isAir()) return findEntityInventory(hopper.getWorld(), blockAbove);

        // getState(false) asks for the state without a snapshot; only its inventory is read.
        if (blockAbove.getState(false) instanceof Container container) {
            return container.getInventory();
        }

        return findEntityInventory(hopper.getWorld(), blockAbove);
    }

    public Inventory findDestinationInventory(Hopper hopper, BlockFace facing) {
        Block blockTarget = hopper.getBlock().getRelative(facing);
        if (blockTarget.getType().isAir()) return findEntityInventory(hopper.getWorld(), blockTarget);

        if (blockTarget.getState(false) instanceof Container container) {
            return container.getInventory();
        }

        return findEntityInventory(hopper.getWorld(), blockTarget);
    }

    private Inventory findEntityInventory(World world, Block block) {
        // The block's box is shrunk by 0.01 on every side, so an entity that only touches the
        // block's edge is left out.
        BoundingBox searchBox = BoundingBox.of(block).expand(-0.01);
        Collection<Entity> entities = world.getNearbyEntities(searchBox, e -> e instanceof InventoryHolder);

        // The predicate admits any InventoryHolder entity, but only these three kinds are used,
        // and the first one found in the returned order wins.
        for (Entity entity : entities) {
            if (entity instanceof StorageMinecart || entity instanceof HopperMinecart || entity instanceof ChestBoat) {
                return ((InventoryHolder) entity).getInventory();
            }
        }
        return null;
    }
}
