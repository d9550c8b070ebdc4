package me.quavono.fasterhoppers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Represents the configuration for a single type of TurboHopper (e.g., "Slow", "Fast").
 * This class holds the hopper's unique ID, speed, and logic to generate its item representation.
 */
public class HopperType {
    private final FasterHoppers plugin;
    private final String id;
    private final int speed;

    public HopperType(FasterHoppers plugin, String id, int speed) {
        this.plugin = plugin;
        this.id = id;
        this.speed = speed;
    }

    public String getId() { return id; }

    /**
     * Creates and returns a new ItemStack representing this TurboHopper type.
     * @return The configured ItemStack for this hopper type.
     */
    public ItemStack getItem() {
        // Each call builds a new stack, so callers can change or drop it freely.
        ItemStack item = new ItemStack(Material.HOPPER);
        ItemMeta meta = item.getItemMeta();
        Objects.requireNonNull(meta, "ItemMeta cannot be null");

        // Store the hopper's type data in its PersistentDataContainer.
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The turbo flag, id and speed written here are exactly what the place handler needs; if
        // any is missing, the placed block is not a TurboHopper.
        pdc.set(plugin.getTurboKey(), PersistentDataType.BYTE, (byte) 1);
        pdc.set(plugin.getHopperIdKey(), PersistentDataType.STRING, id);
        pdc.set(plugin.getSpeedKey(), PersistentDataType.INTEGER, speed);

        // Set the rich display name and lore for the item.
        updateHopperItemDisplay(meta);
        item.setItemMeta(meta);
        return item;
    }

    // Leading spaces used to center the speed line of the lore.
    private String getLeadingSpacesFor(String hopperId) {
        // The padding is fixed per known id and is not derived from the text length; any other id
        // gets three spaces.
        return switch (hopperId) {
            case "slowest" -> "    ";
            case "slower", "faster", "fastest" -> "     ";
            case "slow", "fast", "extreme" -> "      ";
            default -> "   ";
        };
    }

    /**
     * Helper method to format the display name and lore for a TurboHopper item.
     * Uses the Kyori Adventure API to build rich text components.
     * @param meta The ItemMeta object to modify.
     */
    private void updateHopperItemDisplay(ItemMeta meta) {
        // An id with no display name shows as "Unknown" in the title.
        String tierName = FasterHoppers.HOPPER_TIER_DISPLAY_NAMES.getOrDefault(id, "Unknown");

        // Build the display name from symbols, prefix and tier name separated by spaces.
        Component displayName = Component.empty()
                .append(Component.text("ᛟ", FasterHoppers.SYMBOL_COLOR))
                .append(Component.space())
                .append(Component.text("TurboHopper", FasterHoppers.TITLE_PREFIX_COLOR))
                .append(Component.space())
                .append(Component.text(tierName, FasterHoppers.TIER_NAME_COLOR))
                .append(Component.space())
                .append(Component.text("ᛟ", FasterHoppers.SYMBOL_COLOR));
        
        // Italic is switched off explicitly because item names and lore are italic by default.
        meta.displayName(displayName.decoration(TextDecoration.ITALIC, false));

        // Build the lore with dynamic separator and text colors.
        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());

        boolean isExtreme = id.equals("extreme");
        
        TextColor separatorColor = isExtreme ? FasterHoppers.LORE_SEPARATOR_EXTREME_COLOR : FasterHoppers.LORE_SEPARATOR_NON_EXTREME_COLOR;
        // The extreme tier uses a separator two characters longer than the others.
        String separatorText = isExtreme ? "-=-=-=-=-=-=-=-=-=-=-" : "-=-=-=-=-=-=-=-=-=-";
        lore.add(Component.text(separatorText, separatorColor));

        // Capitalizes only the first letter, so "fast" becomes "Fast"; an empty id would throw
        // here.
        String capitalizedId = id.substring(0, 1).toUpperCase() + id.substring(1);
        TextColor speedColor = isExtreme ? FasterHoppers.LORE_SPEED_TEXT_EXTREME_COLOR : FasterHoppers.LORE_SPEED_TEXT_NON_EXTREME_COLOR;
        
        String spaces = getLeadingSpacesFor(id);
        lore.add(Component.text(spaces + "Speed - " + capitalizedId, speedColor));
        
        meta.lore(lore.stream().map(c -> c.decoration(TextDecoration.ITALIC, false)).collect(Collectors.toList()));
    }
}
