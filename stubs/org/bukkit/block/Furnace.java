// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Furnace extends Container {
    Furnace(Block block, PersistentDataContainer data, Inventory inventory) {
        super(block, data, inventory);
    }
}
