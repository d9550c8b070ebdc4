/*
 * Builds every chest-style menu the plugin shows: the configurable main menu, three hopper list
 * menus (toggle, speed, recipe select), a per-hopper recipe editor, a per-hopper filter menu and a
 * paged item browser. Each clickable item is tagged in its persistent data container, with an
 * action string under the GUI action key, an extra data string under the GUI data key, or a hopper
 * id under the hopper id key. The factory helpers at the end apply these tags. The recipe editor
 * writes per-player state into the plugin's player cache. The filter menu and item browser read
 * the player's filter selections from that cache.
 */
package me.quavono.fasterhoppers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import me.quavono.fasterhoppers.gui.ItemCategory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

// A utility class for building and managing the various GUI inventories for the plugin.
public class FasterHopperGUI {

    // Main plugin instance.
    private final FasterHoppers plugin;
    // The loaded GUI configuration file.
    private final FileConfiguration guiConfig;

    // A static list defining the slots used in the crafting grid GUI. This avoids magic numbers.
    public static final List<Integer> CRAFTING_GRID_SLOTS = Arrays.asList(10, 11, 12, 19, 20, 21, 28, 29, 30);

    // A static enchantment used to give items a "glow" effect, typically for selected items.
    private static final Enchantment GLOW_ENCHANT = Enchantment.LURE;
    // The number of items to display per page in the item browser.
    public static final int ITEMS_PER_PAGE = 18;

    /**
     * Constructor for the GUI manager.
     */
    public FasterHopperGUI(FasterHoppers plugin) {
        this.plugin = plugin;
        // The GUI config is fetched once here, while the recipes config is fetched again inside
        // each method that needs it.
        this.guiConfig = plugin.getConfigManager().getGuiConfig();
    }

    /**
     * A helper method to ensure that text components do not have the default italic styling from Minecraft.
     */
    private Component noItalic(Component component) {
        // Minecraft draws custom names and lore in italics unless italic is explicitly set to
        // false, so leaving the decoration unset would not be enough.
        return component.decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Opens the main menu, which serves as the central hub for all hopper configuration.
     */
    public void openMainMenu(Player player) {
        String titleString = guiConfig.getString("main-menu.title", "&c&lHopper Settings");
        // Titles use legacy '&' colour codes, so "&c&lHopper Settings" becomes a red, bold title.
        Component title = LegacyComponentSerializer.legacyAmpersand().deserialize(titleString);
        // Bukkit only accepts chest inventory sizes that are multiples of 9, so the configured
        // size must be 9, 18, 27, 36, 45 or 54.
        int size = guiConfig.getInt("main-menu.size", 27);
        Inventory gui = Bukkit.createInventory(null, size, noItalic(title));

        // Fill the background with filler panes from the config.
        Material fillerMaterial = Objects.requireNonNullElse(Material.matchMaterial(Objects.requireNonNull(guiConfig.getString("main-menu.filler-item", "WHITE_STAINED_GLASS_PANE"))), Material.WHITE_STAINED_GLASS_PANE);
        ItemStack filler = new ItemStack(fillerMaterial);
        ItemMeta fillerMeta = filler.getItemMeta();
        // A single-space name hides the pane's default item name when the player hovers over it.
        fillerMeta.displayName(Component.text(" "));
        filler.setItemMeta(fillerMeta);
        // Every slot is filled first. Configured items placed afterwards then overwrite the panes
        // in their own slots.
        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, filler);
        }

        // Add the main menu items (e.g., "Speed Editor", "Toggle Recipes") as defined in the config.
        ConfigurationSection itemsSection = guiConfig.getConfigurationSection("main-menu.items");
        if (itemsSection != null) {
            // Only the top-level keys of main-menu.items are read, and each one is one configured
            // button.
            for (String key : itemsSection.getKeys(false)) {
                // Use switch expression for cleaner action assignment.
                String action = switch (key) {
                    case "speed-editor" -> "open_speed_editor";
                    case "toggle-recipes" -> "open_toggle_menu";
                    case "recipe-editor" -> "open_recipe_editor";
                    default -> "";
                };
                ItemStack item = createGuiItemFromConfig(itemsSection.getConfigurationSection(key), action);
                // A missing slot reads as -1, so entries without a slot are skipped rather than
                // placed at slot 0.
                int slot = itemsSection.getInt(key + ".slot", -1);
                if (item != null && slot != -1) {
                    gui.setItem(slot, item);
                }
            }
        }
        player.openInventory(gui);
    }

    /**
     * A helper method to build the common layout for all list-based menus (Toggle, Speed, Recipe Select).
     */
    private void buildMenu(Player player, Component title, String type) {
        // Every list menu is fixed at 6 rows. The inventory is empty here, so fillWithPanes covers
        // every slot before the hoppers are placed on top.
        Inventory gui = Bukkit.createInventory(null, 54, noItalic(title));
        fillWithPanes(gui, Material.LIGHT_GRAY_STAINED_GLASS_PANE);

        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();

        // Define slots for displaying hoppers and their interaction buttons.
        int[] topRowHoppers = { 1, 3, 5, 7 };
        int[] topRowButtons = { 10, 12, 14, 16 };
        int[] bottomRowHoppers = { 29, 31, 33 };
        int[] bottomRowButtons = { 38, 40, 42 };

        // Loop through and display the first row of hoppers and their buttons.
        for (int i = 0; i < topRowHoppers.length && i < plugin.getOrderedHopperIds().size(); i++) {
            String hopperId = plugin.getOrderedHopperIds().get(i);
            // An id with no registered hopper type keeps its position but stays covered by panes,
            // so later ids do not shift into its place.
            if (plugin.getHopperTypes().containsKey(hopperId)) {
                // Only the button below carries the hopper id. The displayed hopper has its id tag
                // stripped.
                gui.setItem(topRowHoppers[i], createUnclickableDisplayItem(plugin.getHopperTypes().get(hopperId).getItem()));
                ItemStack button = createButton(type, hopperId, recipesConfig);
                gui.setItem(topRowButtons[i], button);
            }
        }

        // Loop through and display the second row of hoppers and their buttons.
        for (int i = 0; i < bottomRowHoppers.length; i++) {
            // Bottom-row positions continue the id list where the top row stopped, so bottom slot
            // 0 shows the id at index 4.
            int hopperIndex = i + topRowHoppers.length;
            // The loop stops as soon as the id list runs out, so short lists leave the remaining
            // bottom slots as panes.
            if (hopperIndex >= plugin.getOrderedHopperIds().size()) break;
            String hopperId = plugin.getOrderedHopperIds().get(hopperIndex);
            if (plugin.getHopperTypes().containsKey(hopperId)) {
                gui.setItem(bottomRowHoppers[i], createUnclickableDisplayItem(plugin.getHopperTypes().get(hopperId).getItem()));
                ItemStack button = createButton(type, hopperId, recipesConfig);
                gui.setItem(bottomRowButtons[i], button);
            }
        }

        // Add a "Back" button to return to the main menu.
        ItemStack backButton = createActionItem(Material.ARROW, Component.text("« Back"), new ArrayList<>(), "open_main_menu");
        // Slot 45 is the bottom-left corner of the 54-slot menu.
        gui.setItem(45, backButton);

        player.openInventory(gui);
    }

    /**
     * A factory method that creates the appropriate button based on the menu type.
     */
    private ItemStack createButton(String type, String hopperId, FileConfiguration recipesConfig) {
        // Values come from the recipes config under the hopper id's path. A missing enabled flag
        // reads as false and a missing speed reads as 0. An unknown type yields null, which leaves
        // the slot empty.
        return switch (type) {
            case "toggle" -> createToggleButton(hopperId, recipesConfig.getBoolean(hopperId + ".crafting.enabled"));
            case "speed" -> createSpeedButton(hopperId, recipesConfig.getInt(hopperId + ".speed"));
            case "recipe" -> createRecipeSelectButton(hopperId);
            default -> null;
        };
    }

    // Public methods that use the build `helper` to open different menus.
    public void openToggleMenu(Player player) {
        String titleString = guiConfig.getString("sub-menu-titles.toggle-menu", "&4&lToggle Hopper Recipes");
        buildMenu(player, LegacyComponentSerializer.legacyAmpersand().deserialize(titleString), "toggle");
    }

    public void openSpeedMenu(Player player) {
        String titleString = guiConfig.getString("sub-menu-titles.speed-menu", "&2&lEdit Hopper Speeds");
        buildMenu(player, LegacyComponentSerializer.legacyAmpersand().deserialize(titleString), "speed");
    }

    public void openRecipeSelectionMenu(Player player) {
        String titleString = guiConfig.getString("sub-menu-titles.recipe-select-menu", "&6&lEdit Hopper Recipes");
        buildMenu(player, LegacyComponentSerializer.legacyAmpersand().deserialize(titleString), "recipe");
    }

    /**
     * Opens the recipe editor for a specific hopper.
     */
    @SuppressWarnings("unchecked")
    public void openRecipeEditor(Player player, String hopperId) {
        // Remembers, per player UUID, which hopper's recipe this editor belongs to, so later
        // clicks from this player can be tied to the right hopper.
        plugin.getPlayerCache().playersEditingRecipe.put(player.getUniqueId(), hopperId);

        String prefixString = guiConfig.getString("sub-menu-titles.recipe-editor-prefix", "&3Editing Recipe: ");
        // The title is the configured prefix followed by the capitalised id. For example,
        // "fast_hopper" shows as "Fast Hopper".
        Component title = LegacyComponentSerializer.legacyAmpersand().deserialize(prefixString).append(Component.text(capitalize(hopperId)));

        Inventory gui = Bukkit.createInventory(null, 54, noItalic(title));
        // The panes must be laid down before the grid is cleared. Filling afterwards would cover
        // the nine ingredient slots again.
        fillWithPanes(gui, Material.GRAY_STAINED_GLASS_PANE);

        // Clear the crafting grid slots so items can be placed there.
        for (int slot : CRAFTING_GRID_SLOTS) {
            // Setting null empties the slot, so players can drop ingredients into the grid.
            gui.setItem(slot, null);
        }

        // Load the existing recipe from the config and populate the grid.
        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
        // The recipe is expected as up to three rows, each a list of item identifiers. A missing
        // path yields an empty list, which opens an empty grid.
        List<List<String>> recipeGrid = (List<List<String>>) recipesConfig.getList(hopperId + ".crafting.recipe", new ArrayList<>());
        
        // Builds a separate uppercased copy and stores it per player as a snapshot of the recipe
        // as it stood when the editor opened.
        List<List<String>> initialRecipeForCheck = recipeGrid.stream()
                .map(row -> row.stream().map(String::toUpperCase).collect(Collectors.toList()))
                .collect(Collectors.toList());
        plugin.getPlayerCache().playerInitialRecipes.put(player.getUniqueId(), initialRecipeForCheck);

        if (!recipeGrid.isEmpty()) {
            // Rows and columns beyond three are ignored.
            for (int i = 0; i < 3 && i < recipeGrid.size(); i++) {
                List<String> row = recipeGrid.get(i);
                for (int j = 0; j < 3 && j < row.size(); j++) {
                    // Row i, column j maps to grid index i*3+j. For example, row 1, column 2 is
                    // index 5, which is slot 21.
                    int slot = CRAFTING_GRID_SLOTS.get(i * 3 + j);
                    String identifier = row.get(j);
                    // An "AIR" or null identifier returns null and leaves that grid slot empty.
                    gui.setItem(slot, getItemFromIdentifier(identifier));
                }
            }
        }

        // Set the non-interactive result item and the "Save" button.
        ItemStack arrowItem = new ItemStack(Material.CRAFTING_TABLE);
        ItemMeta arrowMeta = arrowItem.getItemMeta();
        arrowMeta.displayName(noItalic(Component.text("»»»", NamedTextColor.GREEN)));
        arrowItem.setItemMeta(arrowMeta);
        // The crafting table acts as an arrow between the grid and the result. It carries no
        // action tag.
        gui.setItem(23, arrowItem);
        // Shows the hopper's own item as the recipe result, with its hopper id tag removed.
        gui.setItem(25, createUnclickableDisplayItem(plugin.getHopperTypes().get(hopperId).getItem()));
        ItemStack backButton = createActionItem(Material.ARROW, Component.text("« Back"), new ArrayList<>(), "back_to_recipe_select");
        gui.setItem(45, backButton);
        ItemStack saveButton = createActionItem(Material.LIME_DYE, Component.text("Save Recipe", NamedTextColor.GREEN), new ArrayList<>(), "save_recipe");
        // Save sits in the bottom-right corner (slot 53), opposite Back at slot 45.
        gui.setItem(53, saveButton);

        player.openInventory(gui);
    }

    /**
     * Opens the filter configuration menu for a specific hopper.
     */
    public void openFilterGUI(Player player, Location hopperLocation) {
        String titleString = guiConfig.getString("filter-menu-title", "&1&lHopper Filter");
        Component title = LegacyComponentSerializer.legacyAmpersand().deserialize(titleString);
        Inventory gui = Bukkit.createInventory(null, 36, noItalic(title));
        
        // Load the current filter settings from the player's session (or use an empty list).
        List<Material> currentFilter = plugin.getPlayerCache().playerFilterSelections.getOrDefault(player.getUniqueId(), new ArrayList<>());
        String currentMode = "whitelist";
        // The mode is read from the hopper block's persistent data. It stays "whitelist" when the
        // block is not a hopper or has no stored mode.
        if (hopperLocation.getBlock().getState() instanceof Hopper hopper) {
            PersistentDataContainer pdc = hopper.getPersistentDataContainer();
            currentMode = pdc.getOrDefault(plugin.getFilterModeKey(), PersistentDataType.STRING, "whitelist");
        }
        
        redrawFilterGUI(gui, currentFilter, currentMode);
        player.openInventory(gui);
    }
    
    /**
     * Clears and redraws the filter GUI based on the current filter list and mode. This is used to refresh the display.
     */
    public void redrawFilterGUI(Inventory gui, List<Material> filter, String currentMode) {
        // Clearing first is required because fillWithPanes only fills null slots. Without it,
        // stale filter items from a previous draw would survive a redraw of the same inventory.
        gui.clear();
        fillWithPanes(gui, Material.GRAY_STAINED_GLASS_PANE);

        // An empty filter shows one compass in the centre slot (13). Otherwise the materials
        // occupy slots from 0 upward and the compass moves to slot 31.
        if (filter.isEmpty()) {
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text("Click to open the item selector").color(NamedTextColor.YELLOW));
            lore.add(Component.text("and choose items for this filter.").color(NamedTextColor.GRAY));
            ItemStack addItemButton = createActionItem(Material.COMPASS, Component.text("Add Item from List", NamedTextColor.GREEN), lore, "open_item_selector");
            gui.setItem(13, addItemButton);
        } else {
            // Display each material currently in the filter.
            for (int i = 0; i < filter.size() && i < 27; i++) {
                Material mat = filter.get(i);
                // The material name is stored as the data tag, so a click identifies which entry
                // to remove.
                ItemStack displayItem = createDataItem(
                        mat,
                        Component.text(capitalize(mat.name())),
                        List.of(Component.text("Click to remove").color(NamedTextColor.RED)),
                        "remove_filter_item",
                        mat.name()
                );
                gui.setItem(i, displayItem);
            }
            ItemStack addItemButton = createActionItem(Material.COMPASS, Component.text("Add More Items", NamedTextColor.GREEN), new ArrayList<>(), "open_item_selector");
            gui.setItem(31, addItemButton);
        }

        // Add the mode toggle button and save button.
        ItemStack modeButton = createFilterModeButton(currentMode);
        // The mode and save buttons are placed in both branches, at slots 29 and 33.
        gui.setItem(29, modeButton);
        ItemStack saveButton = createActionItem(Material.LIME_DYE, Component.text("Save Filter", NamedTextColor.GREEN), List.of(Component.text("Click to save changes.").color(NamedTextColor.GRAY)), "save_filter");
        gui.setItem(33, saveButton);
    }

    /**
     * Opens the creative-style item browser for filter selection.
     */
    public void openCreativeItemBrowser(Player player, ItemCategory category, int page) {
        String titleString = guiConfig.getString("item-browse-title", "&1&lSelect Items");
        Component title = LegacyComponentSerializer.legacyAmpersand().deserialize(titleString);
        Inventory gui = Bukkit.createInventory(null, 54, noItalic(title));

        // Create and place the category tabs at the top.
        for (ItemCategory cat : ItemCategory.values()) {
            // Only the tab matching the requested category glows.
            ItemStack tabItem = createCategoryTab(cat, cat == category);
            gui.setItem(cat.getSlot(), tabItem);
        }

        // Fill other empty slots with a gray pane.
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        meta.displayName(Component.text(" "));
        filler.setItemMeta(meta);
        // Fixed filler slots around the tabs and navigation. Slots not listed here and not used by
        // a tab stay empty.
        List<Integer> fillerSlots = List.of(1, 3, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 36, 37, 38, 42, 43, 44, 46, 48, 50, 52);
        fillerSlots.forEach(slot -> gui.setItem(slot, filler));

        // Display items for the current category and page.
        List<Material> items = ItemCategory.getItemsFor(category);
        // For example, 40 items give ceil(40 / 18) = 3 pages (0 to 2). Page 2 starts at index 36
        // and shows 4 items. An empty category gives 0 pages and no Next button.
        int maxPage = (int) Math.ceil((double) items.size() / ITEMS_PER_PAGE);
        int startIndex = page * ITEMS_PER_PAGE;

        // This may be null when the player has no filter selections yet. The null check below
        // treats that as nothing selected.
        List<Material> selected = plugin.getPlayerCache().playerFilterSelections.get(player.getUniqueId());

        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            int itemIndex = startIndex + i;
            if (itemIndex >= items.size()) break;
            Material mat = items.get(itemIndex);
            boolean isSelected = selected != null && selected.contains(mat);
            // The data tag joins material, category name and page with ';', so a click on the item
            // carries everything needed to identify the same page again.
            ItemStack item = createSelectorItem(mat, isSelected, category.name(), String.valueOf(page));
            // Page items occupy slots 18 to 35, the third and fourth rows.
            gui.setItem(i + 18, item); // Place items in the middle rows.
        }
        
        // Add pagination and navigation buttons.
        if (page > 0) {
            // The data tag is "CATEGORY;targetPage". Previous is shown only when page is greater
            // than 0.
            ItemStack prevButton = createDataItem(Material.ARROW, Component.text("« Previous Page"), new ArrayList<>(), "prev_page", category.name() + ";" + (page - 1));
            gui.setItem(39, prevButton);
        }
        ItemStack backButton = createActionItem(Material.BARRIER, Component.text("« Back to Filter Menu"), new ArrayList<>(), "back_to_filter_menu");
        gui.setItem(40, backButton);
        // Next is shown only before the last page. For example, with 3 pages it appears on pages 0
        // and 1.
        if (page < maxPage - 1) {
            ItemStack nextButton = createDataItem(Material.ARROW, Component.text("Next Page »"), new ArrayList<>(), "next_page", category.name() + ";" + (page + 1));
            gui.setItem(41, nextButton);
        }

        player.openInventory(gui);
    }

    /**
     * Creates a category tab item for the creative item browser.
     */
    private ItemStack createCategoryTab(ItemCategory category, boolean isActive) {
        ItemStack item = createDataItem(category.getIcon(),
                Component.text(category.getDisplayName(), category.getColor()), new ArrayList<>(), "select_category", category.name());
        if (isActive) {
            // An unsafe enchantment skips Bukkit's applicability check, so Lure can be added to
            // any icon purely for the glint.
            item.addUnsafeEnchantment(GLOW_ENCHANT, 1);
            // The meta is read after the enchantment is added, so it contains the enchantment. It
            // must be written back with setItemMeta because getItemMeta returns a copy.
            // HIDE_ENCHANTS leaves only the glow visible.
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    /**
     * Creates a selectable item lore-style item for the filter item browser.
     */
    public ItemStack createSelectorItem(Material mat, boolean isSelected, String category, String page) {
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(" "));
        if (isSelected) {
            lore.add(Component.text("▶ Selected", NamedTextColor.GREEN));
            lore.add(Component.text("Click to de-select", NamedTextColor.RED));
        } else {
            lore.add(Component.text("Click to select", NamedTextColor.GREEN));
        }
        // The data tag has the form "MATERIAL;category;page", matching what
        // openCreativeItemBrowser passes in.
        ItemStack item = createDataItem(mat, Component.text(capitalize(mat.name())),lore, "select_filter_item", mat.name() + ";" + category + ";" + page);
        if (isSelected) {
            item.addUnsafeEnchantment(GLOW_ENCHANT, 1);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    /**
     * Creates a button to toggle between whitelist and blacklist filter modes.
     */
    private ItemStack createFilterModeButton(String currentMode) {
        // Any mode other than "whitelist" (case-insensitive) is drawn as blacklist.
        boolean isWhitelist = currentMode.equalsIgnoreCase("whitelist");
        Material mat = isWhitelist ? Material.WHITE_WOOL : Material.BLACK_WOOL;
        Component name = isWhitelist ? Component.text("Mode: Whitelist", NamedTextColor.GREEN) : Component.text("Mode: Blacklist", NamedTextColor.RED);
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Click to toggle filter mode.").color(NamedTextColor.YELLOW));
        lore.add(Component.text(" "));
        if (isWhitelist) {
            lore.add(Component.text("Only items in this list").color(NamedTextColor.GRAY));
            lore.add(Component.text("will be allowed.").color(NamedTextColor.GRAY));
        } else {
            lore.add(Component.text("Items in this list").color(NamedTextColor.GRAY));
            lore.add(Component.text("will be blocked.").color(NamedTextColor.GRAY));
        }
        // The button carries only an action tag. The current mode is shown in the name, not stored
        // on the item.
        return createActionItem(mat, name, lore, "toggle_filter_mode");
    }

    /**
     * Fills all empty slots in an inventory with a specific filler pane.
     */
    private void fillWithPanes(Inventory gui, Material material) {
        ItemStack filler = new ItemStack(material);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.displayName(Component.text(" "));
        filler.setItemMeta(fillerMeta);
        for (int i = 0; i < gui.getSize(); i++) {
            // Only empty slots are filled, so items already placed in the inventory are kept.
            if (gui.getItem(i) == null) {
                gui.setItem(i, filler);
            }
        }
    }

    /**
     * Converts an item identifier string (which can be a hopper type or a vanilla material name) into an ItemStack.
     */
    @Nullable
    private ItemStack getItemFromIdentifier(String identifier) {
        // Null and "AIR" (any case) produce no item, leaving the slot empty.
        if (identifier == null || identifier.equalsIgnoreCase("AIR")) return null;
        // Hopper type ids are looked up in lowercase, so "FAST_HOPPER" in a recipe matches the
        // type "fast_hopper".
        if (plugin.getHopperTypes().containsKey(identifier.toLowerCase())) {
            return plugin.getHopperTypes().get(identifier.toLowerCase()).getItem();
        }
        Material material = Material.matchMaterial(identifier.toUpperCase());
        // Unknown names become a barrier, so an invalid recipe entry stays visible in the grid
        // instead of vanishing.
        return new ItemStack(Objects.requireNonNullElse(material, Material.BARRIER));
    }
    
    /**
     * A helper utility to capitalize words in a string, typically for display purposes.
     */
    private String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        // The string is lowercased, underscores become spaces, and each word's first letter is
        // uppercased. For example, "LIGHT_GRAY_WOOL" becomes "Light Gray Wool".
        String[] words = str.toLowerCase(Locale.ROOT).replace("_", " ").split(" ");
        return Arrays.stream(words).map(word -> word.substring(0, 1).toUpperCase() + word.substring(1)).collect(Collectors.joining(" "));
    }

    /**
     * The button colour and name reflect the current state (lime dye for enabled, red dye for
     * disabled). Like the other hopper buttons, it carries a hopper id tag instead of an action
     * tag.
     */
    private ItemStack createToggleButton(String hopperId, boolean isEnabled) {
        Material material = isEnabled ? Material.LIME_DYE : Material.RED_DYE;
        Component name = isEnabled ? Component.text("ENABLED", NamedTextColor.GREEN) : Component.text("DISABLED", NamedTextColor.RED);
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(" "));
        lore.add(Component.text("Click to toggle recipe.").color(NamedTextColor.YELLOW));
        return createHopperIdItem(material, name, lore, hopperId);
    }

    private ItemStack createSpeedButton(String hopperId, int currentSpeed) {
        Component name = Component.text("Edit Speed", NamedTextColor.AQUA);
        List<Component> lore = new ArrayList<>();
        // Component.text with an int renders the number. For example, a speed of 8 shows as
        // "Current: 8".
        lore.add(Component.text("Current: ", NamedTextColor.GRAY).append(Component.text(currentSpeed, NamedTextColor.YELLOW)));
        lore.add(Component.text("Click to change.", NamedTextColor.GREEN));
        return createHopperIdItem(Material.OAK_SIGN, name, lore, hopperId);
    }

    private ItemStack createRecipeSelectButton(String hopperId) {
        Component name = Component.text("Edit Recipe", NamedTextColor.YELLOW);
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Click to edit.", NamedTextColor.GRAY));
        return createHopperIdItem(Material.CRAFTING_TABLE, name, lore, hopperId);
    }

    private ItemStack createGuiItemFromConfig(ConfigurationSection section, String actionTag) {
        // A missing section returns null, which openMainMenu skips.
        if (section == null) return null;
        // An unknown or missing material name falls back to a barrier.
        Material material = Objects.requireNonNullElse(Material.matchMaterial(section.getString("material", "BARRIER")), Material.BARRIER);
        String nameString = section.getString("name", "&cInvalid Item");
        Component name = LegacyComponentSerializer.legacyAmpersand().deserialize(nameString);
        // Each lore line is parsed for '&' colour codes. A missing lore list reads as empty.
        List<Component> lore = section.getStringList("lore").stream().map(LegacyComponentSerializer.legacyAmpersand()::deserialize).collect(Collectors.toList());
        return createActionItem(material, name, lore, actionTag);
    }
    
    private ItemStack createUnclickableDisplayItem(ItemStack originalItem) {
        // Works on a clone so the registered hopper item keeps its id tag. Only this display copy
        // loses it.
        ItemStack display = originalItem.clone();
        ItemMeta meta = display.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().remove(plugin.getHopperIdKey());
        }
        display.setItemMeta(meta);
        return display;
    }

    private ItemStack createActionItem(Material material, Component name, List<Component> lore, String actionTag) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta returns null for air, in which case the item is returned without a name,
        // lore or action tag.
        if (meta != null) {
            meta.displayName(noItalic(name));
            meta.lore(lore.stream().map(this::noItalic).collect(Collectors.toList()));
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // The action string, stored under the GUI action key, is the only tag on these items.
            pdc.set(plugin.getGuiActionKey(), PersistentDataType.STRING, actionTag);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createDataItem(Material material, Component name, List<Component> lore, String actionTag, String dataTag) {
        ItemStack item = createActionItem(material, name, lore, actionTag);
        // The meta is fetched again after createActionItem has written its copy, so the item ends
        // up with both the action tag and the data tag.
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(plugin.getGuiDataKey(), PersistentDataType.STRING, dataTag);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Builds the same name and lore as createActionItem, but stores the hopper id under the hopper
     * id key and sets no action tag.
     */
    private ItemStack createHopperIdItem(Material material, Component name, List<Component> lore, String hopperId) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(noItalic(name));
            meta.lore(lore.stream().map(this::noItalic).collect(Collectors.toList()));
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(plugin.getHopperIdKey(), PersistentDataType.STRING, hopperId);
            item.setItemMeta(meta);
        }
        return item;
    }
}
