// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.event;

/** Handlers run from the lowest priority to the highest. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
