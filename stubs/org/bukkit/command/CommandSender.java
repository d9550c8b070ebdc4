// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public interface CommandSender {
    String getName();

    boolean isOp();

    boolean hasPermission(String name);

    void sendMessage(Component message);

    /** Text with section-sign colour codes. */
    default void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }
}
