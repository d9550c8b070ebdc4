/*
 * Describes one hopper tier and builds its hopper item. getItem stamps the item's persistent data
 * with a turbo flag, the tier id and a speed. updateHopperItemDisplay then rebuilds the name and
 * lore, either from configured templates or in a built-in style. Templates use '&' color codes,
 * take hex colors in the repeated-character form, and accept the placeholders %display-name% and
 * %speed%. The registry uses these items both as recipe results and as exact recipe ingredients.
 */
package me.quavono.fasterhoppers.hopper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import me.quavono.fasterhoppers.FasterHoppers;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class HopperType {

    private final FasterHoppers plugin;
    private final String id;
    private final int speed;
    private final String customName;
    private final String customDisplayName;
    private final List<String> customLore;
    /**
     * Reads and writes '&' codes, with hex colors as x followed by each digit under its own code
     * character.
     */
    private final LegacyComponentSerializer legacySerializer;

    public HopperType(FasterHoppers plugin, String id, int speed, String customName, String customDisplayName, List<String> customLore) {
        this.plugin = plugin;
        this.id = id;
        this.speed = speed;
        this.customName = customName;
        this.customDisplayName = customDisplayName;
        this.customLore = customLore;
        this.legacySerializer = LegacyComponentSerializer.builder()
                .character('&')
                .hexColors()
                .useUnusualXRepeatedCharacterHexFormat()
                .build();
    }

    public String getId() {
        return id;
    }

    public int getSpeed() {
        return speed;
    }

    public ItemStack getItem() {
        // Defaults to this tier's base speed.
        return getItem(this.speed);
    }

    // This overload creates a hopper item with a specific speed.
    public ItemStack getItem(int speed) {
        // The given speed is stored in the item data and shown in the text, while the id stays
        // this tier's, so a speed other than the base speed still yields this tier's id.
        ItemStack item = new ItemStack(Material.HOPPER);
        ItemMeta meta = item.getItemMeta();
        Objects.requireNonNull(meta, "ItemMeta cannot be null");

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Byte 1 under the turbo key marks the item; the id and speed sit under their own keys.
        pdc.set(plugin.getTurboKey(), PersistentDataType.BYTE, (byte) 1);
        pdc.set(plugin.getHopperIdKey(), PersistentDataType.STRING, this.id);
        pdc.set(plugin.getSpeedKey(), PersistentDataType.INTEGER, speed);

        // re-skin the item with the updated speed.
        updateHopperItemDisplay(meta, speed);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Gives shorter tier names more leading spaces in the default speed line, e.g. "slowest" gets
     * four and "slow" six; any other id gets three.
     */
    private String getLeadingSpacesFor(String hopperId) {
        return switch (hopperId) {
            case "slowest" -> "    ";
            case "slower", "faster", "fastest" -> "     ";
            case "slow", "fast", "extreme" -> "      ";
            default -> "   ";
        };
    }

    private void updateHopperItemDisplay(ItemMeta meta, int currentSpeed) {
        // Rebuild the Display Name with new settings
        String tierName = (customDisplayName != null && !customDisplayName.isEmpty()) ? customDisplayName :
                FasterHoppers.HOPPER_TIER_DISPLAY_NAMES.getOrDefault(this.id, "Unknown");

        // tierName is the configured display name if non-empty, else the built-in name for the id,
        // else "Unknown". A non-empty name template wins over the built-in layout; the tier name
        // is parsed and re-serialized before substitution so it matches the template's legacy
        // form, and the result is parsed as a whole.
        if (customName != null && !customName.isEmpty()) {
            String formattedName = customName
                    .replace("%display-name%", legacySerializer.serialize(legacySerializer.deserialize(tierName)))
                    .replace("%speed%", String.valueOf(currentSpeed));
            // Italic is switched off because custom item names and lore show in italics by
            // default.
            meta.displayName(legacySerializer.deserialize(formattedName).decoration(TextDecoration.ITALIC, false));
        } else {
            // Without a template the name is the symbol, "TurboHopper", the tier name in
            // TIER_NAME_COLOR unless it carries its own color, and the symbol again.
            Component displayName = Component.empty()
                    .append(Component.text("ᛟ", FasterHoppers.SYMBOL_COLOR))
                    .append(Component.space())
                    .append(Component.text("TurboHopper", FasterHoppers.TITLE_PREFIX_COLOR))
                    .append(Component.space())
                    .append(legacySerializer.deserialize(tierName).colorIfAbsent(FasterHoppers.TIER_NAME_COLOR))
                    .append(Component.space())
                    .append(Component.text("ᛟ", FasterHoppers.SYMBOL_COLOR));
            meta.displayName(displayName.decoration(TextDecoration.ITALIC, false));
        }

        // Rebuild the Lore with the new settings
        if (customLore != null && !customLore.isEmpty()) {
            // Each lore line gets the same substitutions as the name and is parsed on its own, so
            // a color code does not carry over into the next line.
            List<Component> finalLore = customLore.stream()
                    .map(line -> line
                            .replace("%display-name%", legacySerializer.serialize(legacySerializer.deserialize(tierName)))
                            .replace("%speed%", String.valueOf(currentSpeed))
                    )
                    .map(legacySerializer::deserialize)
                    .map(c -> c.decoration(TextDecoration.ITALIC, false))
                    .collect(Collectors.toList());
            meta.lore(finalLore);
        } else {
            // The default lore is a blank line, a separator and a padded "Speed - <Id>" line;
            // extreme uses its own colors and a longer separator. This lore names the tier, not
            // currentSpeed.
            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());

            boolean isExtreme = this.id.equals("extreme");

            TextColor separatorColor = isExtreme ? FasterHoppers.LORE_SEPARATOR_EXTREME_COLOR : FasterHoppers.LORE_SEPARATOR_NON_EXTREME_COLOR;
            String separatorText = isExtreme ? "-=-=-=-=-=-=-=-=-=-=-" : "-=-=-=-=-=-=-=-=-=-";
            lore.add(Component.text(separatorText, separatorColor));

            // Capitalizes only the first letter, so "faster" becomes "Faster".
            String capitalizedId = id.substring(0, 1).toUpperCase() + id.substring(1);

            TextColor speedColor = isExtreme ? FasterHoppers.LORE_SPEED_TEXT_EXTREME_COLOR : FasterHoppers.LORE_SPEED_TEXT_NON_EXTREME_COLOR;
            String spaces = getLeadingSpacesFor(this.id);

            lore.add(Component.text(spaces + "Speed - " + capitalizedId, speedColor));

            meta.lore(lore.stream().map(c -> c.decoration(TextDecoration.ITALIC, false)).collect(Collectors.toList()));
        }
    }
}
