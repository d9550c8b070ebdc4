// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.block.data;

public interface BlockData {
}
