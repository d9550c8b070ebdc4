/*
 * Drives the settings and recipe menus as a player would: each test joins a player with chosen
 * permissions, runs a command, and clicks raw slots, and each click is followed by one tick. The
 * holder of the top inventory tells which menu is open. messages() empties the player's received
 * list, so each check sees only what arrived since the last one. recipes.yml is read back from
 * disk to prove that edits were saved. The slot numbers are the ones where the menus put their
 * buttons, so a changed layout breaks these tests.
 */
package me.quavono.fasterhoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import me.quavono.fasterhoppers.gui.guis.RecipeEditGUI;
import me.quavono.fasterhoppers.gui.guis.RecipeGUI;
import me.quavono.fasterhoppers.gui.guis.RecipeViewerGUI;
import me.quavono.fasterhoppers.gui.guis.SettingEditGUI;
import me.quavono.fasterhoppers.gui.guis.SettingsGUI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerHarness {

    /**
     * Permission that opens the settings menu; each editor in it also needs its own
     * fasterhoppers.gui permission, which the tests grant one at a time.
     */
    private static final String SETTINGS = "fasterhoppers.command.settings";

    private InventoryHolder holder(Player player) {
        return player.getOpenInventory().getTopInventory().getHolder();
    }

    /**
     * Loads the file again on every call, so assertions check what the plugin wrote to disk rather
     * than its tiers in memory.
     */
    private YamlConfiguration recipesFile() {
        return YamlConfiguration.loadConfiguration(dataFile("recipes.yml"));
    }

    @Test
    void settingsMenuIsForPlayersAndItsEditorsAreGated() {
        // The console is refused because the menu can only be shown to a player.
        assertEquals(List.of(PREFIX + "Only players can use this command."), console("fh settings"));
        Player player = join("Alex", SETTINGS);
        run(player, "fh settings");
        // Slots 11, 13 and 15 lead to the speed, recipe and crafting-switch editors, as the later
        // tests show. With only the settings permission, each click leaves SettingsGUI open and
        // sends one denial. Draining the messages on every pass lets each check expect exactly one
        // line.
        for (int slot : new int[] {11, 13, 15}) {
            click(player, slot);
            assertInstanceOf(SettingsGUI.class, holder(player));
            assertEquals(List.of(PREFIX + "You do not have permission to do that."), messages(player.receivedMessages()));
        }
    }

    @Test
    void speedEditorSavesTheSpeedTypedInChat() {
        Player player = join("Alex", SETTINGS, "fasterhoppers.gui.speed");
        run(player, "fh settings");
        click(player, 11);
        assertInstanceOf(SettingEditGUI.class, holder(player));
        // Picking the slowest tier closes the menu so that the player can answer in chat.
        click(player, 10);
        assertNull(player.getOpenInventory());
        assertEquals(List.of(PREFIX + "Type the new speed for the slowest hopper in chat (1-320).",
                PREFIX + "Type cancel to stop; the prompt ends after 10 seconds."), messages(player.receivedMessages()));

        // Four answers: a non-number, then 321 and 0, which fall just outside each end of 1-320,
        // then 320, the upper bound itself, which is accepted.
        player.chat("fast");
        player.chat("321");
        player.chat("0");
        player.chat("320");
        // One tick lets anything the plugin scheduled for the next tick run before the checks.
        tick(1);
        assertEquals(List.of(PREFIX + "Invalid speed: fast", PREFIX + "That speed is out of range.",
                PREFIX + "That speed is out of range.", PREFIX + "Speed of slowest set to 320."), messages(player.receivedMessages()));
        // The new speed must reach both recipes.yml and the loaded tier, and the speed editor
        // reopens.
        assertEquals(320, recipesFile().getInt("slowest.speed"));
        assertEquals(320, plugin.getHopperTypes().get("slowest").getSpeed());
        assertInstanceOf(SettingEditGUI.class, holder(player));
    }

    @Test
    void speedPromptEndsOnCancelOrAfterTenSeconds() {
        Player player = join("Alex", SETTINGS, "fasterhoppers.gui.speed");
        run(player, "fh settings");
        click(player, 11);
        click(player, 12);
        // Drops the prompt lines so that the next check sees only the response to cancel.
        messages(player.receivedMessages());
        player.chat("cancel");
        player.chat("5");
        // After cancel, chat is no longer captured, so "5" goes out as an ordinary chat line.
        assertEquals(List.of(PREFIX + "Speed change for slower cancelled.", "<Alex> 5"), messages(player.receivedMessages()));

        run(player, "fh settings");
        click(player, 11);
        click(player, 12);
        messages(player.receivedMessages());
        // 200 ticks is ten seconds at 20 ticks a second. The prompt then ends with the same cancel
        // message, and a later "5" leaves slower at 4.
        tick(200);
        assertEquals(List.of(PREFIX + "Speed change for slower cancelled."), messages(player.receivedMessages()));
        player.chat("5");
        assertEquals(4, plugin.getHopperTypes().get("slower").getSpeed());

        run(player, "fh settings");
        click(player, 11);
        click(player, 10);
        player.chat("12");
        tick(1);
        click(player, 40);
        messages(player.receivedMessages());
        // The click on slot 40 brings one tick and this brings 197 more, so 70 is typed 198 ticks
        // after that click, inside the 200-tick window, and it is applied to fastest.
        tick(197);
        player.chat("70");
        tick(1);
        assertEquals(List.of(PREFIX + "Speed of fastest set to 70."), messages(player.receivedMessages()));
        assertEquals(70, plugin.getHopperTypes().get("fastest").getSpeed());
    }

    @Test
    void recipeToggleSwitchesCraftingAndRegistersRecipesAgain() {
        Player player = join("Alex", SETTINGS, "fasterhoppers.gui.switch");
        run(player, "fh settings");
        click(player, 15);
        click(player, 10);
        assertEquals(List.of(PREFIX + "Crafting of slowest is now disabled."), messages(player.receivedMessages()));
        assertFalse(recipesFile().getBoolean("slowest.crafting.enabled"));
        // Keys have no namespace here, so hopper_slowest is the slowest tier's recipe. It is
        // removed from the server when crafting is disabled and added back when it is enabled.
        assertFalse(recipes().containsKey("hopper_slowest"));
        // The toggle for a disabled tier shows red dye.
        assertEquals(Material.RED_DYE, player.getOpenInventory().getTopInventory().getItem(10).getType());

        click(player, 10);
        assertEquals(List.of(PREFIX + "Crafting of slowest is now enabled."), messages(player.receivedMessages()));
        assertTrue(recipesFile().getBoolean("slowest.crafting.enabled"));
        assertTrue(recipes().containsKey("hopper_slowest"));
    }

    /**
     * Opens the recipe editor for slowest, with a diamond in the player's slot 0 for the editor
     * tests to move into the grid.
     */
    private Player openRecipeEditor() {
        Player player = join("Alex", SETTINGS, "fasterhoppers.gui.recipes");
        player.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        run(player, "fh settings");
        click(player, 13);
        click(player, 10);
        assertInstanceOf(RecipeEditGUI.class, holder(player));
        return player;
    }

    @Test
    void recipeEditorSavesTheGridAndRefusesAnEmptyOne() {
        Player player = openRecipeEditor();
        // Raw slot 54 picks up the diamond from the player's inventory, grid slot 10 puts it down,
        // and slot 53 saves.
        click(player, 54);
        click(player, 10);
        click(player, 53);
        assertEquals(List.of(PREFIX + "Recipe for slowest saved."), messages(player.receivedMessages()));
        // The grid is saved as three rows of three material names, with AIR for empty cells. Slot
        // 10 is the top-left cell, so the diamond heads the first row.
        assertEquals(List.of(List.of("DIAMOND", "REDSTONE", "AIR"), List.of("HOPPER", "HOPPER", "HOPPER"),
                List.of("AIR", "REDSTONE", "AIR")), recipesFile().getList("slowest.crafting.recipe"));
        assertInstanceOf(SettingEditGUI.class, holder(player));

        click(player, 10);
        // Clears every grid cell of the reopened editor. Saving is then refused, and the saved
        // first row is left unchanged.
        for (int slot : RecipeEditGUI.CRAFTING_GRID_SLOTS) player.getOpenInventory().getTopInventory().setItem(slot, null);
        click(player, 53);
        assertEquals(List.of(PREFIX + "A recipe cannot be empty."), messages(player.receivedMessages()));
        assertEquals(List.of("DIAMOND", "REDSTONE", "AIR"), recipesFile().getList("slowest.crafting.recipe").get(0));
    }

    @Test
    void leavingTheRecipeEditorHandsBackTheItemsItAdded() {
        Player player = openRecipeEditor();
        click(player, 54);
        click(player, 12);
        // Slot 45 goes back to the tier editor and returns the diamond placed in the grid to slot
        // 0.
        click(player, 45);
        assertInstanceOf(SettingEditGUI.class, holder(player));
        assertEquals(Material.DIAMOND, player.getInventory().getItem(0).getType());

        click(player, 10);
        click(player, 54);
        click(player, 28);
        player.closeInventory();
        ItemStack[] contents = player.getInventory().getContents();
        assertEquals(Material.DIAMOND, contents[0].getType());
        // Closing the editor also hands the diamond back, and finding only one non-null stack
        // shows that none of the editor's own items reached the player.
        assertEquals(1, Arrays.stream(contents).filter(i -> i != null).count());

        run(player, "fh settings");
        click(player, 13);
        click(player, 10);
        click(player, 54);
        click(player, 28);
        // All 36 storage slots are full of stone, so the returned diamond cannot fit and is
        // expected as the world's first entity, a dropped item.
        for (int slot = 0; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        player.closeInventory();
        assertEquals(Material.DIAMOND, ((Item) world.getEntities().get(0)).getItemStack().getType());
    }

    @Test
    void recipeBookShowsEachTiersGridOrThatItIsDisabled() throws Exception {
        assertEquals(List.of(PREFIX + "Only players can use this command."), console("fh recipes"));
        YamlConfiguration recipes = recipesFile();
        recipes.set("slow.crafting.enabled", false);
        recipes.save(dataFile("recipes.yml"));
        // The console reload makes the plugin read the disabled flag for slow.
        console("fh reload");

        Player player = join("Alex", "fasterhoppers.command.recipes");
        run(player, "fh recipes");
        assertInstanceOf(RecipeGUI.class, holder(player));
        click(player, 10);
        assertInstanceOf(RecipeViewerGUI.class, holder(player));
        // Slots 11 and 20 of the viewer hold cells of the slowest tier's grid.
        assertEquals(Material.REDSTONE, player.getOpenInventory().getTopInventory().getItem(11).getType());
        assertEquals(Material.HOPPER, player.getOpenInventory().getTopInventory().getItem(20).getType());
        click(player, 45);
        // Slot 45 goes back to the book, and slot 12 opens slow, which was disabled above and
        // shows "Recipe Disabled" in slot 22.
        click(player, 12);
        assertEquals("Recipe Disabled", plain(player.getOpenInventory().getTopInventory().getItem(22).getItemMeta().displayName()));
        // Slot 53 closes the menu.
        click(player, 53);
        assertNull(player.getOpenInventory());
    }
}
