// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    /** Every entity of the stand-in is 0.98 wide and 0.7 high, standing on its location. */
    public BoundingBox getBoundingBox() {
        return new BoundingBox(location.getX() - 0.49, location.getY(), location.getZ() - 0.49,
                location.getX() + 0.49, location.getY() + 0.7, location.getZ() + 0.49);
    }
}
