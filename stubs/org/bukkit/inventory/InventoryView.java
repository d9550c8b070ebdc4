// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryView {
    private final Player player;
    private final Inventory top;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }

    public Inventory getTopInventory() { return top; }

    public Inventory getBottomInventory() { return player.getInventory(); }

    public Component title() { return top.title(); }

    public ItemStack getCursor() { return cursor; }

    /**
     * The host's part: the player left-clicks a raw slot (the top inventory first, then the
     * player's). Unless a listener cancels the click, the cursor and the slot swap their stacks,
     * or the cursor's stack joins a similar one.
     */
    public InventoryClickEvent click(int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(this, rawSlot);
        Bukkit.getPluginManager().callEvent(event);
        Inventory inventory = event.getClickedInventory();
        if (event.isCancelled() || inventory == null) return event;
        ItemStack current = inventory.getItem(event.getSlot());
        if (current != null && cursor != null && current.isSimilar(cursor)) {
            current.setAmount(current.getAmount() + cursor.getAmount());
            cursor = null;
        } else {
            inventory.setItem(event.getSlot(), cursor);
            cursor = current;
        }
        return event;
    }
}
