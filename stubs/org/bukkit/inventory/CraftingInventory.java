// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.inventory;

import java.util.Arrays;

public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder) {
        super(holder, 10);
    }

    /** The nine grid slots, which follow the result slot 0. */
    public ItemStack[] getMatrix() { return Arrays.copyOfRange(getContents(), 1, 10); }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < 9; i++) setItem(i + 1, matrix[i]);
    }

    public ItemStack getResult() { return getItem(0); }

    public void setResult(ItemStack result) { setItem(0, result); }
}
