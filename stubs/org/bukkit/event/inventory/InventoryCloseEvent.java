// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public Player getPlayer() { return view.getPlayer(); }

    public Inventory getInventory() { return view.getTopInventory(); }
}
