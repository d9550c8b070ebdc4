// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;

public class Container extends BlockState implements InventoryHolder {
    Inventory inventory;

    Container(Block block, PersistentDataContainer data, Inventory inventory) {
        super(block, data);
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
