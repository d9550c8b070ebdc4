package me.quavono.fasterhoppers.utils;

import me.quavono.fasterhoppers.FasterHoppers;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class MessageManager {

    private final FasterHoppers plugin;
    private final LegacyComponentSerializer legacySerializer;

    public MessageManager(FasterHoppers plugin) {
        this.plugin = plugin;
        // Build the serializer to handle '&' color codes and hex colors.
        this.legacySerializer = LegacyComponentSerializer.builder()
                .character('&')
                .hexColors()
                .build();
    }

    /**
     * Sends a formatted message to a CommandSender, prepending the standard prefix.
     *
     * @param sender       The CommandSender (Player or Console) to receive the message.
     * @param key          The key for the message in the messages config.
     * @param placeholders An optional list of placeholders in {key, value} format.
     */
    public void sendMessage(CommandSender sender, String key, String... placeholders) {
        FileConfiguration messages = plugin.getConfigManager().getMessagesConfig();
        
        String prefix = messages.getString("prefix", "&eFasterHoppers &8» ");
        String messageStr = messages.getString(key, "&cMessage not found: " + key);

        if (placeholders.length % 2 != 0) {
            plugin.getLogger().warning("Invalid placeholder count for message key: " + key);
            return;
        }

        for (int i = 0; i < placeholders.length; i += 2) {
            messageStr = messageStr.replace(placeholders[i], placeholders[i + 1]);
        }

        Component message = legacySerializer.deserialize(prefix + messageStr);
        sender.sendMessage(message);
    }

    /**
     * Gets a formatted Component from the messages config without sending it.
     * @param key The key for the message in the messages config.
     * @param placeholders An optional list of placeholders in {key, value} format.
     * @return The formatted Component.
     */
    public Component getFormattedMessage(String key, String... placeholders) {
        FileConfiguration messages = plugin.getConfigManager().getMessagesConfig();
        String messageStr = messages.getString(key, "&cMessage not found: " + key);

        if (placeholders.length % 2 != 0) {
            plugin.getLogger().warning("Invalid placeholder count for message key: " + key);
            return Component.text("Invalid placeholders.");
        }

        for (int i = 0; i < placeholders.length; i += 2) {
            messageStr = messageStr.replace(placeholders[i], placeholders[i + 1]);
        }
        
        return legacySerializer.deserialize(messageStr);
    }
}
