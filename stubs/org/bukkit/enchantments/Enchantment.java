// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment LURE = new Enchantment();

    private Enchantment() {
    }
}
