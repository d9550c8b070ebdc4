/*
 * Covers a player's join and quit and the update check. A join must discover every tier recipe. A
 * quit must drop the player's pending speed prompt. Players with the right rights must hear when a
 * newer version is published. The update tests replace the version server, point the plugin at it
 * through the fasterhoppers.modrinth.api property, and start the plugin again, then read what it
 * logged.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.VersionApi;

class PlayerTest extends ServerHarness {

    @Test
    void joiningDiscoversTheRecipesAndQuittingClearsTheMenuState() {
        Player player = join("Alex", "fasterhoppers.command.settings", "fasterhoppers.gui.speed");
        // Seven tiers give seven keys; a join discovers them all and sends no chat line.
        assertEquals(7, plugin.getRecipeKeys().size());
        for (NamespacedKey key : plugin.getRecipeKeys()) assertTrue(player.hasDiscoveredRecipe(key));
        assertEquals(List.of(), messages(player.receivedMessages()));

        run(player, "fh settings");
        click(player, 11);
        click(player, 10);
        // An open speed prompt puts the player in playersEditingSpeed, and quitting must remove
        // that entry.
        assertTrue(plugin.getPlayerCache().playersEditingSpeed.containsKey(player.getUniqueId()));
        server.quit(player);
        assertFalse(plugin.getPlayerCache().playersEditingSpeed.containsKey(player.getUniqueId()));
    }

    @ParameterizedTest
    @CsvSource({"2.8.1, true", "2.10, true", "3.0-beta, true", "2.8.0, false", "2.7.9, false", "2.8, false"})
    void theUpdateCheckAnnouncesOnlyANewerVersion(String remote, boolean newer) throws Exception {
        versionApi.close();
        versionApi = new VersionApi("fasterhoppers", remote, "1.0");
        System.setProperty("fasterhoppers.modrinth.api", versionApi.address());
        log.clear();
        start();
        assertTrue(log.contains("Checking for updates... (Local: 2.8 | Remote: " + remote + ")"));
        assertEquals(newer, log.contains("A new update is available on Modrinth: " + remote));

        List<String> notice = newer ? List.of(PREFIX + "A new version of FasterHoppers is available: " + remote) : List.of();
        // Operators and holders of fasterhoppers.update.notify get the notice only when the remote
        // is newer; a player with neither right never gets it.
        Player op = new Player(new Location(world, 0, 64, 0), "Op");
        op.setOp(true);
        server.join(op);
        assertEquals(notice, messages(op.receivedMessages()));
        assertEquals(notice, messages(join("Helper", "fasterhoppers.update.notify").receivedMessages()));
        assertEquals(List.of(), messages(join("Alex").receivedMessages()));
    }

    @Test
    void theStartCompletesWhenNothingAnswersTheUpdateCheck() throws Exception {
        // With nothing answering, the check fails, yet the plugin still loads its seven tiers,
        // records no update and logs the failure.
        versionApi.close();
        log.clear();
        start();
        assertEquals(7, plugin.getHopperTypes().size());
        assertFalse(plugin.isUpdateAvailable());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Could not check for updates")));
    }
}
