// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit;

public interface Tag<T> {
    Tag<Material> LOGS = m -> m.name().matches(".*_(LOG|WOOD|STEM|HYPHAE)");
    Tag<Material> PLANKS = m -> m.name().endsWith("_PLANKS");

    boolean isTagged(T item);
}
