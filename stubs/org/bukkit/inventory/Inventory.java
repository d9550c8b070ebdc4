// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size) {
        this(holder, size, Component.empty());
    }

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return items.length; }

    public int getMaxStackSize() { return 64; }

    Component title() { return title; }

    /** The stack in the slot itself, so changing it changes the inventory; an amount of 0 is an empty slot. */
    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getAmount() <= 0 || item.getType().isAir() ? null : item;
    }

    /** Stores a copy of the stack. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        Arrays.setAll(contents, this::getItem);
        return contents;
    }

    public boolean isEmpty() {
        return Arrays.stream(getContents()).allMatch(i -> i == null);
    }

    public void clear() { Arrays.fill(items, null); }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int max = Math.min(stack.getMaxStackSize(), getMaxStackSize());
            int remaining = stack.getAmount();
            for (boolean fillEmpty : new boolean[] {false, true}) {
                for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                    ItemStack current = getItem(slot);
                    if (current == null && fillEmpty) {
                        int put = Math.min(remaining, max);
                        setItem(slot, stack.asQuantity(put));
                        remaining -= put;
                    } else if (current != null && !fillEmpty && current.isSimilar(stack)) {
                        int put = Math.min(remaining, max - current.getAmount());
                        if (put > 0) {
                            current.setAmount(current.getAmount() + put);
                            remaining -= put;
                        }
                    }
                }
            }
            if (remaining > 0) leftover.put(i, stack.asQuantity(remaining));
        }
        return leftover;
    }
}
