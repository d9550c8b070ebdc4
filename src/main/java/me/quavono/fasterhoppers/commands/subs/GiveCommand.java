/*
 * Implements the give subcommand, which turns a target selector into online players, looks up a
 * hopper type by its lower-cased id, reads an optional amount that defaults to 1, and hands each
 * target that many copies of the type's item. Each validation step sends a keyed message through
 * the message manager and returns before any item is given. Items are added in chunks no larger
 * than the item's max stack size. Tab completion suggests selectors and player names for the
 * second argument and hopper ids for the third.
 */
package me.quavono.fasterhoppers.commands.subs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.quavono.fasterhoppers.FasterHoppers;
import me.quavono.fasterhoppers.commands.SubCommand;
import me.quavono.fasterhoppers.hopper.HopperType;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StringUtil;

/** Handles the give subcommand. Implements SubCommand interface. */
public class GiveCommand implements SubCommand {
    private final FasterHoppers plugin;

    public GiveCommand(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "give";
    }

    @Override
    public String getPermission() {
        return "fasterhoppers.command.give";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // args[1] and args[2] are both read below, so with fewer than three arguments the usage
        // help is sent instead.
        if (args.length < 3) {
            plugin.getMessageManager().sendMessage(sender, "help_give");
            return;
        }

        String targetSelector = args[1];
        // Lower-casing with Locale.ROOT means "Fast" and "FAST" both look up the key "fast".
        String hopperId = args[2].toLowerCase(Locale.ROOT);
        String amountStr = args.length >= 4 ? args[3] : "1";

        // 1. Get List of Players
        List<Player> targets = new ArrayList<>();
        try {
            // Accepts either a plain player name or a selector such as @a; a malformed selector
            // throws IllegalArgumentException, which is handled below.
            Collection<Entity> selected = Bukkit.selectEntities(sender, targetSelector);
            for (Entity entity : selected) {
                // Non-player entities matched by a selector such as @e are skipped, so only
                // players receive items.
                if (entity instanceof Player p) {
                    targets.add(p);
                }
            }
        } catch (IllegalArgumentException e) {
            plugin.getMessageManager().sendMessage(sender, "invalid_target_selector", "%selector%",
                    targetSelector);
            return;
        }

        // A valid selector can still match nobody, for example @a with no players online.
        if (targets.isEmpty()) {
            plugin.getMessageManager().sendMessage(sender, "no_players_found", "%selector%",
                    targetSelector);
            return;
        }

        // 2. Validate Hopper Type
        HopperType targetType = plugin.getHopperTypes().get(hopperId);
        // The reply lists every known id, so the sender can see the valid choices.
        if (targetType == null) {
            plugin.getMessageManager().sendMessage(sender, "invalid_hopper_type",
                    "%types%",
                    String.join(", ", plugin.getOrderedHopperIds()));
            return;
        }

        // 3. Parse Amount
        int amount;
        try {
            // Non-numeric text such as "abc" and values beyond int range such as "99999999999"
            // both throw here.
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            plugin.getMessageManager().sendMessage(sender, "invalid_amount", "%amount%",
                    amountStr);
            return;
        }
        // Zero and negative amounts are rejected, so the give loop below always runs at least once
        // per player.
        if (amount < 1) {
            plugin.getMessageManager().sendMessage(sender, "amount_too_low");
            return;
        }

        // 4. Give Items (split into stacks of the item's max stack size)
        ItemStack baseItem = targetType.getItem();
        int maxStack = baseItem.getMaxStackSize();

        // Each target receives the full amount, so two matched players with amount 10 get 20 items
        // in total.
        for (Player target : targets) {
            int remaining = amount;
            while (remaining > 0) {
                // Example: with amount 150 and maxStack 64, the chunks are 64, 64 and then 22.
                int toGive = Math.min(remaining, maxStack);
                // What does not fit in the inventory is dropped at the player's feet.
                target.getInventory().addItem(baseItem.asQuantity(toGive)).values().forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
                remaining -= toGive;
            }
        }

        // 5. Feedback
        plugin.getMessageManager().sendMessage(sender, "give_success",
                "%amount%", String.valueOf(amount),
                "%type%", hopperId,
                "%target_count%", String.valueOf(targets.size()));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> completions = new ArrayList<>();

        // Arg 2: Selector (Players + @a, @p, @r, @s)
        if (args.length == 2) {
            // Only selectors that start with the typed text are kept, so "@a" survives for input
            // "@" but not for input "@p".
            StringUtil.copyPartialMatches(
                    args[1],
                    Arrays.asList("@a", "@p", "@r", "@s"),
                    completions);
            Bukkit.getOnlinePlayers().forEach((p) -> completions.add(p.getName()));
            return completions;
        }
        // Arg 3: Hopper ID (from plugin's ordered list)
        else if (args.length == 3) {
            // Filters the hopper ids by the typed prefix, keeping the plugin's ordering.
            StringUtil.copyPartialMatches(
                    args[2],
                    plugin.getOrderedHopperIds(),
                    completions);
            return completions;
        }
        // Arg 4: Amount (no suggestions needed)
        else {
            // The amount argument and anything after it get no suggestions.
            return List.of();
        }
    }
}
