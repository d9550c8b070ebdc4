// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Crafter extends Container {
    Crafter(Block block, PersistentDataContainer data, Inventory inventory) {
        super(block, data, inventory);
    }

    /** No slot of the stand-in's crafter is ever switched off. */
    public boolean isSlotDisabled(int slot) { return false; }
}
