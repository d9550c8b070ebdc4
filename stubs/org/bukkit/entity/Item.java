// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack itemStack;

    public Item(Location location) {
        super(location);
    }

    public ItemStack getItemStack() { return itemStack; }

    public void setItemStack(ItemStack stack) { this.itemStack = stack.clone(); }
}
