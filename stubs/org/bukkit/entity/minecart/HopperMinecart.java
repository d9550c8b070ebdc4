// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.entity.minecart;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class HopperMinecart extends Entity implements InventoryHolder {
    private final Inventory inventory = new Inventory(this, 5);

    public HopperMinecart(Location location) {
        super(location);
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
