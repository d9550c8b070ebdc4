/*
 * Runs the plugin's commands on a test server and compares the exact chat lines each one sends
 * back. The tests cover help filtered by permission, tab completion, giving tiered hopper items,
 * refused arguments, reloading edited files, and writing the hopper amount into spigot.yml. Each
 * test either joins players with given permission strings or runs as the console, then checks the
 * returned message lists.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerHarness {

    @Test
    void helpListsTheLinesThePermissionsAllow() {
        Player player = join("Alex", "fasterhoppers.command.give");
        List<String> expected = List.of(PREFIX + "FasterHoppers commands:",
                PREFIX + "/fh give <target> <type> [amount] - Gives TurboHoppers.", PREFIX + "/fh help - Shows this list.");
        assertEquals(expected, run(player, "fh help"));
        // An unknown subcommand under the fasterhopper alias falls back to the same filtered help
        // list.
        assertEquals(expected, run(player, "fasterhopper nothing"));
        assertEquals(List.of(PREFIX + "You do not have permission to do that."), run(player, "fh reload"));
        // The console gets more lines than the player: seven in all, the header included.
        assertEquals(7, console("fh").size());
    }

    @Test
    void tabCompletionOffersAllowedSubcommandsAndGiveArguments() {
        Player player = join("Alex", "fasterhoppers.command.give");
        PluginCommand command = plugin.getCommand("fh");
        // An empty argument offers every subcommand this player may use. Set.copyOf drops the
        // order, so only which subcommands appear is checked.
        assertEquals(Set.of("give", "help"), Set.copyOf(command.tabComplete(player, "fh", new String[] {""})));
        // Matching ignores case, so G completes to give.
        assertEquals(List.of("give"), command.tabComplete(player, "fh", new String[] {"G"}));
        // The target slot offers the four selectors and then online player names; Alex is listed
        // even though it does not start with the typed @.
        assertEquals(List.of("@a", "@p", "@r", "@s", "Alex"), command.tabComplete(player, "fh", new String[] {"give", "@"}));
        // Tier names are filtered by prefix and keep the tier order from slowest, not alphabetical
        // order.
        assertEquals(List.of("slowest", "slower", "slow"), command.tabComplete(player, "fh", new String[] {"give", "Alex", "slo"}));
        // Nothing is offered for the amount slot or for reload's arguments.
        assertEquals(List.of(), command.tabComplete(player, "fh", new String[] {"give", "Alex", "slow", ""}));
        assertEquals(List.of(), command.tabComplete(player, "fh", new String[] {"reload", ""}));
    }

    @Test
    void giveSplitsTheAmountIntoStacksForEverySelectedPlayer() {
        Player alex = join("Alex");
        Player bea = join("Bea");
        // For each of the two players, 70 is split into a stack of 64 and a stack of 6. The
        // message counts players, not the total number of items handed out.
        assertEquals(List.of(PREFIX + "Gave 70 extreme TurboHopper(s) to 2 player(s)."), console("fh give @a EXTREME 70"));
        for (Player player : List.of(alex, bea)) {
            ItemStack[] contents = player.getInventory().getContents();
            assertEquals(64, contents[0].getAmount());
            assertEquals(6, contents[1].getAmount());
            assertTrue(contents[1].isSimilar(tierItem("extreme")));
        }
        // The name matches case-insensitively (bea for Bea), and the amount defaults to 1. The new
        // item lands in slot 2, after the two earlier stacks.
        assertEquals(List.of(PREFIX + "Gave 1 slowest TurboHopper(s) to 1 player(s)."), console("fh give bea slowest"));
        assertTrue(bea.getInventory().getContents()[2].isSimilar(tierItem("slowest")));
    }

    @Test
    void giveRefusesBadArguments() {
        Player alex = join("Alex");
        assertEquals(List.of(PREFIX + "Invalid target selector: @z"), console("fh give @z slowest"));
        assertEquals(List.of(PREFIX + "No players found for Nobody."), console("fh give Nobody slowest"));
        assertEquals(List.of(PREFIX + "Unknown hopper type. Types: slowest, slower, slow, fast, faster, fastest, extreme"),
                console("fh give Alex turbo"));
        assertEquals(List.of(PREFIX + "Invalid amount: many"), console("fh give Alex slow many"));
        assertEquals(List.of(PREFIX + "The amount must be at least 1."), console("fh give Alex slow 0"));
        // Without a type, the give usage line is printed instead of an error.
        assertEquals(List.of(PREFIX + "/fh give <target> <type> [amount] - Gives TurboHoppers."), console("fh give Alex"));
        // None of the refused commands gave any item.
        assertTrue(alex.getInventory().isEmpty());
    }

    @Test
    void reloadRereadsTheFilesAndTiers() throws Exception {
        Player alex = join("Alex");
        YamlConfiguration recipes = YamlConfiguration.loadConfiguration(dataFile("recipes.yml"));
        // The files are changed on disk before reload, so the test shows that reload rereads them
        // rather than keeping the earlier values.
        recipes.set("slowest.speed", 7);
        recipes.save(dataFile("recipes.yml"));
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(dataFile("messages.yml"));
        messages.set("reload_success", "Reloaded!");
        messages.save(dataFile("messages.yml"));

        assertEquals(List.of(PREFIX + "Reloaded!"), console("fh reload"));
        console("fh give Alex slowest");
        // The speed tag on the newly given item shows that the tier table was rebuilt from the
        // edited recipes.yml.
        assertEquals(7, alex.getInventory().getItem(0).getItemMeta().getPersistentDataContainer()
                .get(plugin.getSpeedKey(), PersistentDataType.INTEGER));
    }

    @Test
    void setHopperSpeedWritesSpigotYmlInTheWorkingDirectory() throws Exception {
        // spigot.yml is resolved against the working directory, so it is deleted both before the
        // test and in the finally block.
        File spigot = new File("spigot.yml");
        Files.deleteIfExists(spigot.toPath());
        try {
            // Without the file, the error line is sent without the prefix.
            assertEquals(List.of("Could not find spigot.yml in the server's root directory."), console("sethopperspeed 8"));
            Files.writeString(spigot.toPath(), "world-settings:\n  default:\n    hopper-amount: 1\n");
            assertEquals(List.of(PREFIX + "Invalid speed: fast"), console("sethopperspeed fast"));
            // The accepted range excludes 0 and 65 and includes 64, as the last command shows.
            assertEquals(List.of(PREFIX + "That speed is out of range."), console("sethopperspeed 0"));
            assertEquals(List.of(PREFIX + "That speed is out of range."), console("sethopperspeed 65"));
            // The refused inputs leave the file's value unchanged.
            assertEquals(1, YamlConfiguration.loadConfiguration(spigot).getInt("world-settings.default.hopper-amount"));
            // A player joined without extra permission strings is refused.
            assertEquals(List.of(PREFIX + "You do not have permission to do that."), run(join("Alex"), "sethopperspeed 8"));

            assertEquals(List.of(PREFIX + "Vanilla hopper speed set to 64 in spigot.yml. Restart the server to apply it."),
                    console("sethopperspeed 64"));
            assertEquals(64, YamlConfiguration.loadConfiguration(spigot).getInt("world-settings.default.hopper-amount"));
        } finally {
            Files.deleteIfExists(spigot.toPath());
        }
    }
}
