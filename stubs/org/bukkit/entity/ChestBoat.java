// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ChestBoat extends Entity implements InventoryHolder {
    private final Inventory inventory = new Inventory(this, 27);

    public ChestBoat(Location location) {
        super(location);
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
