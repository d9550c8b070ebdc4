// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
