// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source;
    private final ItemStack item;
    private final Inventory destination;
    private final boolean sourceInitiated;
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, boolean didSourceInitiate) {
        this.source = source;
        this.item = item;
        this.destination = destination;
        this.sourceInitiated = didSourceInitiate;
    }

    public Inventory getSource() { return source; }

    public ItemStack getItem() { return item; }

    public Inventory getDestination() { return destination; }

    /** The inventory whose block moves the item: the source when it pushes, else the one that pulls. */
    public Inventory getInitiator() { return sourceInitiated ? source : destination; }
}
