/*
 * Handles the plugin's one command and its tab completion: the first argument picks a subcommand
 * (gui, give, apply, speed, reload), and each subcommand checks its own permission before doing
 * anything. Giving, applying and changing speed all work by building item stacks from the
 * HopperType entries that the plugin holds, keyed by hopper id. Held hoppers count as TurboHoppers
 * when their persistent data container has a BYTE entry under the plugin's turbo key. Reloading is
 * handed straight to the plugin.
 */
package me.quavono.fasterhoppers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.quavono.fasterhoppers.hopper.HopperType;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FasterHopperCommands implements CommandExecutor, TabCompleter {

    /**
     * Shared source of hopper types, the turbo key and reload handling for every subcommand.
     */
    private final FasterHoppers plugin;

    public FasterHopperCommands(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    /**
     * True only when the sender holds none of the five subcommand permissions. A sender with any
     * one of them gets help for a bare or unknown command instead of a denial.
     */
    private boolean senderLacksPermissions(CommandSender sender) {
        return !sender.hasPermission("fasterhoppers.command.gui") &&
                !sender.hasPermission("fasterhoppers.command.give") &&
                !sender.hasPermission("fasterhoppers.command.apply") &&
                !sender.hasPermission("fasterhoppers.command.speed") &&
                !sender.hasPermission("fasterhoppers.command.reload");
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no arguments the command shows the help text, filtered to the permissions the
        // sender has.
        if (args.length == 0) {
            if (senderLacksPermissions(sender)) {
                sender.sendMessage(Component.text("You do not have permission to use this command.", FasterHoppers.ERROR_COLOR));
                return true;
            }
            sendHelpMessage(sender);
            return true;
        }

        // Locale.ROOT keeps case folding the same on every server locale, so "GIVE" always matches
        // "give".
        String subCommand = args[0].toLowerCase(Locale.ROOT);
        switch (subCommand) {
            case "gui":
                if (!sender.hasPermission("fasterhoppers.command.gui")) {
                    sender.sendMessage(Component.text("You do not have permission to use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                // The GUI is tied to a player's inventory view, so the console and command blocks
                // are turned away.
                if (sender instanceof Player player) {
                    new FasterHopperGUI(plugin).openMainMenu(player);
                } else {
                    sender.sendMessage(Component.text("Only players can use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                break;
            case "give":
                if (!sender.hasPermission("fasterhoppers.command.give")) {
                    sender.sendMessage(Component.text("You do not have permission to use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                // The target and type are required, and the amount is optional.
                if (args.length < 3) {
                    sender.sendMessage(Component.text("Usage: /fasterhopper give <target> <type> [amount]", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                // The amount is read only when there are exactly four arguments; in every other
                // case it is "1". The target keeps its case because it goes to the selector
                // parser, but the type is lowercased before lookup.
                String amount = (args.length == 4) ? args[3] : "1";
                giveHopper(sender, args[1], args[2].toLowerCase(Locale.ROOT), amount);
                break;
            case "apply":
                if (!sender.hasPermission("fasterhoppers.command.apply")) {
                    sender.sendMessage(Component.text("You do not have permission to use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                if (sender instanceof Player player) {
                    applyTurboHopper(player);
                } else {
                    sender.sendMessage(Component.text("Only players can use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                break;
            case "speed":
                if (!sender.hasPermission("fasterhoppers.command.speed")) {
                    sender.sendMessage(Component.text("You do not have permission to use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                if (sender instanceof Player player) {
                    // The argument count is checked only after the sender is known to be a player,
                    // so the console gets the player-only message even with no type given.
                    if (args.length < 2) {
                        player.sendMessage(Component.text("Usage: /fasterhopper speed <type>", FasterHoppers.ERROR_COLOR));
                        return true;
                    }
                    setHopperSpeedCmd(player, args[1].toLowerCase(Locale.ROOT));
                } else {
                    sender.sendMessage(Component.text("Only players can use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                break;
            case "reload":
                if (!sender.hasPermission("fasterhoppers.command.reload")) {
                    sender.sendMessage(Component.text("You do not have permission to use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                // The sender is passed along so the plugin can report the reload result to whoever
                // ran it.
                plugin.reload(sender);
                break;
            // Unknown subcommands get the same gate and help text as the bare command.
            default:
                if (senderLacksPermissions(sender)) {
                    sender.sendMessage(Component.text("You do not have permission to use this command.", FasterHoppers.ERROR_COLOR));
                    return true;
                }
                sendHelpMessage(sender);
                break;
        }
        // Always returning true means Bukkit never prints the command's registered usage string;
        // every error is reported by the messages above.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        // Only subcommands the sender may run are offered, so a hidden subcommand is never
        // suggested.
        List<String> subCommands = new ArrayList<>();

        if (sender.hasPermission("fasterhoppers.command.gui")) subCommands.add("gui");
        if (sender.hasPermission("fasterhoppers.command.give")) subCommands.add("give");
        if (sender.hasPermission("fasterhoppers.command.apply")) subCommands.add("apply");
        if (sender.hasPermission("fasterhoppers.command.speed")) subCommands.add("speed");
        if (sender.hasPermission("fasterhoppers.command.reload")) subCommands.add("reload");

        if (args.length == 1) {
            StringUtil.copyPartialMatches(args[0], subCommands, completions);
            return completions;
        } else if (args[0].equalsIgnoreCase("give") && sender.hasPermission("fasterhoppers.command.give")) {
            if (args.length == 2) {
                // Selectors are filtered by what has been typed, but every online player's name is
                // then added whatever the prefix, e.g. typing "@" still lists all player names.
                StringUtil.copyPartialMatches(args[1], Arrays.asList("@a", "@p", "@r", "@s"), completions);
                Bukkit.getOnlinePlayers().forEach(p -> completions.add(p.getName()));
                return completions;
            } else if (args.length == 3) {
                StringUtil.copyPartialMatches(args[2], plugin.getOrderedHopperIds(), completions);
                return completions;
            }
        } else if (args[0].equalsIgnoreCase("speed") && sender.hasPermission("fasterhoppers.command.speed")) {
            if (args.length == 2) {
                StringUtil.copyPartialMatches(args[1], plugin.getOrderedHopperIds(), completions);
                return completions;
            }
        }

        // An empty list means no suggestions at all, whereas returning null would let Bukkit fall
        // back to suggesting player names.
        return List.of();
    }

    /**
     * The header is always sent, and each usage line is sent only if the sender holds that
     * subcommand's permission.
     */
    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(Component.text("FasterHoppers Commands:", FasterHoppers.SUCCESS_COLOR));
        if (sender.hasPermission("fasterhoppers.command.gui"))
            sender.sendMessage(Component.text("/fh gui", FasterHoppers.INFO_COLOR).append(Component.text(" - Opens the settings GUI.", NamedTextColor.GRAY)));
        if (sender.hasPermission("fasterhoppers.command.give"))
            sender.sendMessage(Component.text("/fh give <target> <type> [amount]", FasterHoppers.INFO_COLOR).append(Component.text(" - Gives a TurboHopper.", NamedTextColor.GRAY)));
        if (sender.hasPermission("fasterhoppers.command.apply"))
            sender.sendMessage(Component.text("/fh apply", FasterHoppers.INFO_COLOR).append(Component.text(" - Converts a hopper.", NamedTextColor.GRAY)));
        if (sender.hasPermission("fasterhoppers.command.speed"))
            sender.sendMessage(Component.text("/fh speed <type>", FasterHoppers.INFO_COLOR).append(Component.text(" - Sets a hopper's speed.", NamedTextColor.GRAY)));
        if (sender.hasPermission("fasterhoppers.command.reload"))
            sender.sendMessage(Component.text("/fh reload", FasterHoppers.INFO_COLOR).append(Component.text(" - Reloads the config files.", NamedTextColor.GRAY)));
    }

    /**
     * Validates in a fixed order (target, then type, then amount) and reports only the first
     * failure. After that it gives the full amount to every matched player.
     */
    private void giveHopper(CommandSender sender, String targetSelector, String hopperId, String amountStr) {
        List<Player> targets = new ArrayList<>();
        try {
            // selectEntities accepts either a vanilla selector such as @a or a plain player name.
            // It throws IllegalArgumentException on bad syntax, and non-player matches (e.g. from
            // @e) are dropped.
            for (Entity entity : Bukkit.selectEntities(sender, targetSelector)) {
                if (entity instanceof Player p) targets.add(p);
            }
        } catch (IllegalArgumentException e) {
            sender.sendMessage(Component.text("Invalid target selector: ", FasterHoppers.ERROR_COLOR).append(Component.text(targetSelector, NamedTextColor.WHITE)));
            return;
        }

        if (targets.isEmpty()) {
            sender.sendMessage(Component.text("No players found for selector '", FasterHoppers.ERROR_COLOR)
                    .append(Component.text(targetSelector, NamedTextColor.WHITE)).append(Component.text("'.", FasterHoppers.ERROR_COLOR)));
            return;
        }

        // The id has already been lowercased by the caller, so "Slowest" and "slowest" look up the
        // same entry.
        HopperType targetType = plugin.getHopperTypes().get(hopperId);
        if (targetType == null) {
            sender.sendMessage(Component.text("Invalid hopper type. Options: " + String.join(", ", plugin.getOrderedHopperIds()), FasterHoppers.ERROR_COLOR));
            return;
        }

        int amount;
        try {
            // Values beyond int range, e.g. "3000000000", also throw NumberFormatException and are
            // reported as invalid.
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("Invalid amount: '", FasterHoppers.ERROR_COLOR).append(Component.text(amountStr, NamedTextColor.WHITE)).append(Component.text("'.", FasterHoppers.ERROR_COLOR)));
            return;
        }

        // Zero and negative amounts would skip the give loop and still report success, so they are
        // refused here.
        if (amount < 1) {
            sender.sendMessage(Component.text("Amount must be at least 1.", FasterHoppers.ERROR_COLOR));
            return;
        }

        ItemStack baseItem = targetType.getItem();
        // The stack size comes from the type's own item, so the split below follows whatever limit
        // that item has.
        int maxStack = baseItem.getMaxStackSize();

        // Each player gets the whole amount as separate stacks no larger than maxStack. For
        // example, 150 with a max of 64 gives 64, 64 and then 22 as remaining drops to 86, 22 and
        // 0.
        for (Player target : targets) {
            int remaining = amount;
            while (remaining > 0) {
                int toGive = Math.min(remaining, maxStack);
                // What does not fit in the inventory is dropped at the player's feet.
                target.getInventory().addItem(baseItem.asQuantity(toGive)).values().forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
                remaining -= toGive;
            }
        }

        // The message shows the amount per player and the number of players, not the total, e.g.
        // "Gave 5x ... to 3 player(s)" means 15 items.
        sender.sendMessage(Component.text("Gave ", FasterHoppers.SUCCESS_COLOR)
                .append(Component.text(amount, NamedTextColor.WHITE))
                .append(Component.text("x ", FasterHoppers.SUCCESS_COLOR))
                .append(Component.text(hopperId, FasterHoppers.TIER_NAME_COLOR))
                .append(Component.text(" TurboHopper(s) to ", FasterHoppers.SUCCESS_COLOR))
                .append(Component.text(targets.size(), NamedTextColor.WHITE))
                .append(Component.text(" player(s).", FasterHoppers.SUCCESS_COLOR)));
    }

    /**
     * Turns the held stack of plain hoppers into the "slowest" TurboHopper item and keeps the
     * stack count.
     */
    private void applyTurboHopper(Player player) {
        ItemStack heldItem = player.getInventory().getItemInMainHand();
        if (heldItem.getType() != Material.HOPPER) {
            player.sendMessage(Component.text("You must be holding a regular hopper.", FasterHoppers.ERROR_COLOR));
            return;
        }
        // Having the BYTE entry under the turbo key is enough to mark a TurboHopper; its value is
        // never read.
        if (heldItem.getItemMeta().getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
            player.sendMessage(Component.text("This is already a TurboHopper.", FasterHoppers.INFO_COLOR));
            return;
        }

        int amount = heldItem.getAmount();
        // The fixed id "slowest" has to exist among the loaded types, or conversion stops with an
        // error.
        HopperType defaultType = plugin.getHopperTypes().get("slowest");
        if (defaultType == null) {
            player.sendMessage(Component.text("Default 'slowest' hopper type not found in config!", FasterHoppers.ERROR_COLOR));
            return;
        }

        // The whole stack is replaced by a fresh copy of the type's item, e.g. 12 hoppers become
        // 12 slowest TurboHoppers. Anything else on the held item's meta is not carried over.
        player.getInventory().setItemInMainHand(defaultType.getItem().asQuantity(amount));
        player.sendMessage(Component.text("TurboHopper applied successfully!", FasterHoppers.SUCCESS_COLOR));
    }

    /**
     * The type is checked before the held item, so a bad id is reported even when the player is
     * holding nothing useful.
     */
    private void setHopperSpeedCmd(Player player, String hopperId) {
        HopperType targetType = plugin.getHopperTypes().get(hopperId);
        if (targetType == null) {
            player.sendMessage(Component.text("Invalid hopper type. Options: " + String.join(", ", plugin.getOrderedHopperIds()), FasterHoppers.ERROR_COLOR));
            return;
        }
        ItemStack heldItem = player.getInventory().getItemInMainHand();
        // Both the hopper material and the turbo marker are required, so a plain hopper has to go
        // through apply first.
        if (heldItem.getType() == Material.HOPPER && heldItem.getItemMeta().getPersistentDataContainer().has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
            int amount = heldItem.getAmount();
            // The held stack is swapped for the new type's item at the same count. Choosing the
            // current type still replaces the item.
            player.getInventory().setItemInMainHand(targetType.getItem().asQuantity(amount));
            player.sendMessage(Component.text("TurboHopper speed set to " + hopperId + ".", FasterHoppers.SUCCESS_COLOR));
        } else {
            player.sendMessage(Component.text("You must be holding a TurboHopper.", FasterHoppers.ERROR_COLOR));
        }
    }
}
