// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    /** A click on a raw slot of the view: the top inventory's slots first, then the player's. */
    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() { return view; }

    public Player getWhoClicked() { return view.getPlayer(); }

    /** The view's top inventory. */
    public Inventory getInventory() { return view.getTopInventory(); }

    public Inventory getClickedInventory() {
        int top = view.getTopInventory().getSize();
        if (rawSlot < 0) return null;
        if (rawSlot < top) return view.getTopInventory();
        return rawSlot < top + view.getBottomInventory().getSize() ? view.getBottomInventory() : null;
    }

    /** The slot's index within the clicked inventory. */
    public int getSlot() {
        int top = view.getTopInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public int getRawSlot() { return rawSlot; }

    public void setCurrentItem(ItemStack item) { getClickedInventory().setItem(getSlot(), item); }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }
}
