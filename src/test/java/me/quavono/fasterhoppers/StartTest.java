/*
 * Checks a first start: the three data files are written, the seven tiers load in order from
 * slowest to extreme, each tier gets one fasterhoppers recipe, and console reload answers. It then
 * places a fast hopper, edits recipes.yml on disk and starts again in the same folder, to show
 * that both are found on the next start.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.quavono.fasterhoppers.utils.BlockKey;

import org.bukkit.Keyed;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends ServerHarness {

    @Test
    void enablingWritesTheFilesLoadsTiersAndRecipesAndTracksPlacedHoppers() throws Exception {
        for (String name : List.of("config.yml", "messages.yml", "recipes.yml")) {
            assertTrue(dataFile(name).isFile(), name);
        }
        assertEquals(List.of("slowest", "slower", "slow", "fast", "faster", "fastest", "extreme"), plugin.getOrderedHopperIds());
        List<String> recipes = new ArrayList<>();
        server.recipeIterator().forEachRemaining(r -> recipes.add(((Keyed) r).getKey().toString()));
        assertEquals(7, recipes.size());
        assertTrue(recipes.contains("fasterhoppers:hopper_extreme"));
        assertEquals(List.of(PREFIX + "Configuration reloaded."), console("fh reload"));

        // A TurboHopper placed in an earlier run, and an edited file, are found on the next start.
        place(join("Alex"), tierItem("fast"), 3, 64, 3);
        File recipesFile = dataFile("recipes.yml");
        YamlConfiguration edited = YamlConfiguration.loadConfiguration(recipesFile);
        edited.set("fast.speed", 20);
        edited.save(recipesFile);
        // The hopper cache is empty right after start and holds the placed hopper one tick later.
        // That entry keeps speed 16, while the fast tier itself now reads the 20 written to the
        // file.
        start();
        assertTrue(plugin.getHopperCache().isEmpty());
        tick(1);
        assertEquals(16, plugin.getHopperCache().get(BlockKey.from(world.getBlockAt(3, 64, 3).getLocation())).speed());
        assertEquals(20, plugin.getHopperTypes().get("fast").getSpeed());
    }
}
