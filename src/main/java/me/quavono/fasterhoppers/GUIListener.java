/*
 * Routes clicks in the plugin's menus by comparing each view's plain-text title with titles read
 * from the GUI config, then hands each click to a menu-specific handler that reads an action
 * string and an optional data string from the clicked item's persistent data container. All
 * per-player state lives in the plugin's player cache: filter selections and the hopper being
 * filtered, the recipe being edited with its starting grid, pending speed edits, and a set of
 * players who are switching menus. transitionToGui adds a player to that set before opening the
 * next menu, so the close event fired by the switch does not clear their state. Close events
 * return recipe items and discard filter state. Chat events finish a speed edit that a speed-menu
 * click started.
 */
package me.quavono.fasterhoppers;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.quavono.fasterhoppers.gui.ItemCategory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no per-player state itself; every handler reads and writes the plugin's player cache and
 * config files, so listeners share one view of it.
 */
public class GUIListener implements Listener {
    /**
     * Supplies the persistent data keys, the config manager, the player cache, the logger and the
     * hopper reload.
     */
    private final FasterHoppers plugin;

    public GUIListener(FasterHoppers plugin) { this.plugin = plugin; }

    /**
     * Sets italic explicitly to false rather than leaving it unset, so item names and lore show
     * upright instead of in the client's default italic style.
     */
    private Component noItalic(Component component) {
        return component.decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Opening a new inventory closes the current one and fires onInventoryClose. The player is
     * marked first so that handler returns early and keeps their filter selections or recipe state
     * across the switch.
     */
    private void transitionToGui(Player player, Runnable openNewGui) {
        plugin.getPlayerCache().playersTransitioningGui.add(player.getUniqueId());
        openNewGui.run();
        // The mark is removed two ticks later, after the close event from the switch has been
        // handled, so a later real close still cleans up.
        Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getPlayerCache().playersTransitioningGui.remove(player.getUniqueId()), 2L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The cast assumes the clicker is a Player.
        final Player player = (Player) event.getWhoClicked();
        Component viewTitle = event.getView().title();
        String title = PlainTextComponentSerializer.plainText().serialize(viewTitle);

        // A new menu builder is created for each click and is used only to open or redraw menus.
        final FasterHopperGUI gui = new FasterHopperGUI(plugin);
        final FileConfiguration guiConfig = plugin.getConfigManager().getGuiConfig();

        // Config titles use ampersand colour codes and are reduced to plain text so they compare
        // with the serialized view title; for example "&6Hoppers" becomes "Hoppers". A missing key
        // falls back to "DEFAULT".
        final String mainMenuTitle = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(guiConfig.getString("main-menu.title", "DEFAULT")));
        final String toggleTitle = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(guiConfig.getString("sub-menu-titles.toggle-menu", "DEFAULT")));
        final String speedTitle = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(guiConfig.getString("sub-menu-titles.speed-menu", "DEFAULT")));
        final String recipeSelectTitle = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(guiConfig.getString("sub-menu-titles.recipe-select-menu", "DEFAULT")));
        final String recipeEditorPrefix = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(guiConfig.getString("sub-menu-titles.recipe-editor-prefix", "DEFAULT")));
        final String filterTitle = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(guiConfig.getString("filter-menu-title", "DEFAULT")));
        final String itemBrowseTitle = PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(guiConfig.getString("item-browse-title", "DEFAULT")));

        // Clicks outside a view or in the player's own lower inventory return here without being
        // cancelled.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) {
            return;
        }

        // Views whose titles match none of the configured menus are left alone. The recipe editor
        // is matched by prefix only, because its full title goes on after the configured prefix.
        if (!(title.equals(mainMenuTitle) || title.equals(filterTitle) || title.equals(itemBrowseTitle) || title.equals(toggleTitle) || title.equals(speedTitle) || title.equals(recipeSelectTitle) || title.startsWith(recipeEditorPrefix))) {
            return;
        }

        // An empty menu slot takes no item from the cursor, except in the recipe editor's grid.
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) {
            event.setCancelled(!(title.startsWith(recipeEditorPrefix) && FasterHopperGUI.CRAFTING_GRID_SLOTS.contains(event.getRawSlot())));
            return;
        }

        // Titles are tested in this order, so a filter, browser or selection title that begins
        // with the editor prefix is routed to the recipe editor. Each branch cancels before
        // dispatching, so a menu item can never be picked up.
        if (title.equals(mainMenuTitle)) {
            event.setCancelled(true);
            handleMainMenuClick(player, clickedItem, gui);
        } else if (title.startsWith(recipeEditorPrefix)) {
            // Cancelled by default; grid slots are re-enabled in the handler
            event.setCancelled(true);
            // The handler clears the cancellation again for crafting-grid slots.
            handleRecipeEditorClick(event, player, clickedItem, gui);
        } else if (title.equals(filterTitle)) {
            event.setCancelled(true);
            handleFilterMenuClick(event, player, gui);
        } else if (title.equals(itemBrowseTitle)) {
            event.setCancelled(true);
            handleCreativeBrowserClick(event, player, gui);
        } else if (title.equals(toggleTitle) || title.equals(speedTitle) || title.equals(recipeSelectTitle)) {
            event.setCancelled(true);
            // The toggle and speed titles are passed on because this one handler serves three
            // menus and must tell them apart.
            handleSelectionMenuClick(player, clickedItem, gui, title, toggleTitle, speedTitle);
        }
    }

    /**
     * The data tag packs its arguments with semicolons. Page buttons carry "CATEGORY;page" and
     * item buttons carry "MATERIAL;CATEGORY;page". A malformed value ends in the catch below
     * instead of escaping the event.
     */
    private void handleCreativeBrowserClick(InventoryClickEvent event, Player player, FasterHopperGUI gui) {
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        ItemMeta meta = clickedItem.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String action = pdc.get(plugin.getGuiActionKey(), PersistentDataType.STRING);

        if (action == null) return;

        String data = pdc.get(plugin.getGuiDataKey(), PersistentDataType.STRING);
        try {
            switch (action) {
                case "select_category" -> {
                    if (data == null) return;
                    // valueOf throws IllegalArgumentException on an unknown category name, which
                    // the catch handles.
                    ItemCategory category = ItemCategory.valueOf(data);
                    transitionToGui(player, () -> gui.openCreativeItemBrowser(player, category, 0));
                }
                case "prev_page", "next_page" -> {
                    if (data == null) return;
                    // The limit of 2 splits "TOOLS;3" into category TOOLS and page 3. A value with
                    // no semicolon gives a single part, and reading parts[1] throws
                    // ArrayIndexOutOfBoundsException.
                    String[] parts = data.split(";", 2);
                    ItemCategory category = ItemCategory.valueOf(parts[0]);
                    int page = Integer.parseInt(parts[1]);
                    transitionToGui(player, () -> gui.openCreativeItemBrowser(player, category, page));
                }
                case "select_filter_item" -> {
                    if (data == null) return;
                    // For example "STONE;BUILDING_BLOCKS;0" gives the material, category and page.
                    // The category and page are parsed before the material is checked, so a bad
                    // category still errors even when the material is unknown.
                    String[] parts = data.split(";", 3);
                    Material mat = Material.matchMaterial(parts[0]);
                    ItemCategory category = ItemCategory.valueOf(parts[1]);
                    int page = Integer.parseInt(parts[2]);
                    if (mat != null) {
                        // The selection list is created on first use. The contains check keeps
                        // each material at most once, so every click toggles it in or out.
                        List<Material> selections = plugin.getPlayerCache().playerFilterSelections.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());
                        if (selections.contains(mat)) selections.remove(mat);
                        else selections.add(mat);
                        // The same category and page reopen so the toggled selection is drawn
                        // again. An unmatched material changes nothing and reopens nothing.
                        transitionToGui(player, () -> gui.openCreativeItemBrowser(player, category, page));
                    }
                }
                case "back_to_filter_menu" -> {
                    // The hopper location is read from the cache entry set when the filter menu
                    // was opened; without it the click does nothing.
                    Location hopperLoc = plugin.getPlayerCache().playersEditingFilter.get(player.getUniqueId());
                    if (hopperLoc != null) transitionToGui(player, () -> gui.openFilterGUI(player, hopperLoc));
                }
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            player.sendMessage(Component.text("An error occurred with the GUI. Please report this.", NamedTextColor.RED));
            plugin.getLogger().warning("GUI action failed for player " + player.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Filter-menu buttons are driven by their action tags. The selection list in the cache is the
     * working copy, and the mode is kept only on the button in slot 29.
     */
    private void handleFilterMenuClick(InventoryClickEvent event, Player player, FasterHopperGUI gui) {
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        ItemMeta meta = clickedItem.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String action = pdc.get(plugin.getGuiActionKey(), PersistentDataType.STRING);
        if (action == null) return;

        switch (action) {
            // The item selector always starts at the first page of BUILDING_BLOCKS.
            case "open_item_selector" -> transitionToGui(player, () -> gui.openCreativeItemBrowser(player, ItemCategory.BUILDING_BLOCKS, 0));
            case "toggle_filter_mode" -> toggleFilterMode(event);
            case "remove_filter_item" -> {
                String materialName = pdc.get(plugin.getGuiDataKey(), PersistentDataType.STRING);
                if (materialName != null) {
                    Material mat = Material.matchMaterial(materialName);
                    if (mat != null) {
                        List<Material> selections = plugin.getPlayerCache().playerFilterSelections.get(player.getUniqueId());
                        if (selections != null) {
                            selections.remove(mat);
                            // The mode is read back from the button in slot 29 so the redraw keeps
                            // whatever mode the player has toggled to.
                            String currentMode = getFilterModeFromButton(event.getInventory().getItem(29));
                            gui.redrawFilterGUI(event.getInventory(), selections, currentMode);
                        }
                    }
                }
            }
            // The filter is saved before the inventory closes. Because this close is not a
            // transition, the close handler then clears the filter state.
            case "save_filter" -> {
                saveFilterFromGUI(player, event.getInventory());
                player.closeInventory();
            }
        }
    }

    /**
     * The mode is taken from the button's own display name. "Mode: Whitelist" becomes black wool
     * named "Mode: Blacklist", and anything else becomes white wool named "Mode: Whitelist". The
     * old meta is reused, so the button keeps its action tag and can be clicked again.
     */
    private void toggleFilterMode(InventoryClickEvent event) {
        ItemStack modeButton = event.getCurrentItem();
        if (modeButton == null) return;
        ItemMeta meta = modeButton.getItemMeta();
        if (meta == null) return;
        Component displayName = meta.displayName();
        if (displayName == null) return;
        String currentName = PlainTextComponentSerializer.plainText().serialize(displayName);
        boolean isWhitelist = currentName.contains("Whitelist");
        Material newMaterial = isWhitelist ? Material.BLACK_WOOL : Material.WHITE_WOOL;
        Component newName = isWhitelist ? Component.text("Mode: Blacklist", NamedTextColor.RED) : Component.text("Mode: Whitelist", NamedTextColor.GREEN);
        ItemStack newItem = new ItemStack(newMaterial);
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Click to toggle filter mode.").color(NamedTextColor.YELLOW));
        lore.add(Component.text(" "));
        // The lore describes the new mode: when the old name lacked "Whitelist", the new mode is
        // whitelist and the text says only listed items are allowed.
        if (!isWhitelist) {
            lore.add(Component.text("Only items in this list").color(NamedTextColor.GRAY));
            lore.add(Component.text("will be allowed.").color(NamedTextColor.GRAY));
        } else {
            lore.add(Component.text("Items in this list").color(NamedTextColor.GRAY));
            lore.add(Component.text("will be blocked.").color(NamedTextColor.GRAY));
        }
        meta.displayName(noItalic(newName));
        meta.lore(lore.stream().map(this::noItalic).collect(Collectors.toList()));
        newItem.setItemMeta(meta);
        event.setCurrentItem(newItem);
    }

    /**
     * Any button without "Blacklist" in its name, including a null or meta-less item, counts as
     * whitelist.
     */
    private String getFilterModeFromButton(ItemStack modeButton) {
        if (modeButton != null && modeButton.hasItemMeta()) {
            ItemMeta meta = modeButton.getItemMeta();
            if (meta != null) {
                Component displayName = meta.displayName();
                if (displayName != null) {
                    String name = PlainTextComponentSerializer.plainText().serialize(displayName);
                    if (name.contains("Blacklist")) return "blacklist";
                }
            }
        }
        return "whitelist";
    }

    /**
     * Writes the filter onto the hopper block at the stored location, failing with a message if
     * that block is no longer a hopper. The mode is always written. Materials are joined by
     * semicolons, for example "STONE;DIRT", and an empty or missing selection removes the items
     * key.
     */
    private void saveFilterFromGUI(Player player, Inventory gui) {
        Location hopperLoc = plugin.getPlayerCache().playersEditingFilter.get(player.getUniqueId());
        if (hopperLoc == null || !(hopperLoc.getBlock().getState() instanceof Hopper hopper)) {
            player.sendMessage(Component.text("Error: Could not find the hopper to save data to!", FasterHoppers.ERROR_COLOR));
            return;
        }
        String mode = getFilterModeFromButton(gui.getItem(29));
        List<Material> filterItems = plugin.getPlayerCache().playerFilterSelections.get(player.getUniqueId());
        PersistentDataContainer pdc = hopper.getPersistentDataContainer();
        pdc.set(plugin.getFilterModeKey(), PersistentDataType.STRING, mode);
        if (filterItems != null && !filterItems.isEmpty()) {
            String serializedItems = filterItems.stream().map(Enum::name).collect(Collectors.joining(";"));
            pdc.set(plugin.getFilterItemsKey(), PersistentDataType.STRING, serializedItems);
        } else {
            pdc.remove(plugin.getFilterItemsKey());
        }
        // The container belongs to a block state snapshot, so the changes reach the world block
        // only through update().
        hopper.update();
        player.sendMessage(Component.text("Hopper filter has been saved.", FasterHoppers.SUCCESS_COLOR));
    }

    /**
     * Submenus are opened directly here, without the transition mark.
     */
    private void handleMainMenuClick(Player player, ItemStack clickedItem, FasterHopperGUI gui) {
        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null) return;
        String action = meta.getPersistentDataContainer().get(plugin.getGuiActionKey(), PersistentDataType.STRING);
        if (action == null) return;
        switch (action) {
            case "open_speed_editor" -> gui.openSpeedMenu(player);
            case "open_toggle_menu" -> gui.openToggleMenu(player);
            case "open_recipe_editor" -> gui.openRecipeSelectionMenu(player);
        }
    }

    /**
     * The back button is checked first. Every other button must carry a hopper id tag, and the
     * menu title decides whether that id is toggled, opened for a speed edit, or opened in the
     * recipe editor.
     */
    private void handleSelectionMenuClick(Player player, ItemStack clickedItem, FasterHopperGUI gui, String title, String toggleTitle, String speedTitle) {
        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null) return;
        String action = meta.getPersistentDataContainer().get(plugin.getGuiActionKey(), PersistentDataType.STRING);
        if (action != null && action.equals("open_main_menu")) {
            gui.openMainMenu(player);
            return;
        }
        String hopperId = meta.getPersistentDataContainer().get(plugin.getHopperIdKey(), PersistentDataType.STRING);
        if (hopperId == null) return;

        if (title.equals(toggleTitle)) {
            FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
            String path = hopperId + ".crafting.enabled";
            // A missing path reads as false, so the first click on a hopper with no setting
            // enables it.
            boolean currentStatus = recipesConfig.getBoolean(path);
            recipesConfig.set(path, !currentStatus);
            plugin.getConfigManager().saveRecipesConfig();
            player.sendMessage(noItalic(Component.text("Recipe for '", FasterHoppers.SUCCESS_COLOR).append(Component.text(hopperId, FasterHoppers.TIER_NAME_COLOR)).append(Component.text("' set to ", FasterHoppers.SUCCESS_COLOR)).append(!currentStatus ? Component.text("ENABLED", NamedTextColor.GREEN) : Component.text("DISABLED", NamedTextColor.RED))));
            // Hoppers are reloaded after saving so the new setting takes effect, and the toggle
            // menu is reopened to show the new state.
            plugin.loadAndRegisterHoppers();
            gui.openToggleMenu(player);
        } else if (title.equals(speedTitle)) {
            // The pending edit maps the player to the hopper id. The inventory is closed so the
            // player can type, and onPlayerChat consumes the entry.
            plugin.getPlayerCache().playersEditingSpeed.put(player.getUniqueId(), hopperId);
            player.closeInventory();
            player.sendMessage(noItalic(Component.text("Please type the new speed for the '", FasterHoppers.INFO_COLOR).append(Component.text(hopperId, FasterHoppers.TIER_NAME_COLOR)).append(Component.text("' hopper in chat. You have 10 seconds.", FasterHoppers.INFO_COLOR))));
            player.sendMessage(noItalic(Component.text("Type 'cancel' to abort.", NamedTextColor.GRAY)));
            // After 200 ticks, which is 10 seconds at 20 ticks per second, the pending edit is
            // dropped. The message is sent only if the entry was still present for this hopper, so
            // a reply that already consumed it, or a newer edit of another hopper, stays untouched.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (plugin.getPlayerCache().playersEditingSpeed.remove(player.getUniqueId(), hopperId)) {
                    player.sendMessage(noItalic(Component.text("Speed change for '" + hopperId + "' cancelled due to inactivity.", FasterHoppers.ERROR_COLOR)));
                }
            }, 200L);
        } else {
            gui.openRecipeEditor(player, hopperId);
        }
    }

    /**
     * Grid slots are freed so the player can place and take items. Only slots outside the grid act
     * as buttons.
     */
    private void handleRecipeEditorClick(InventoryClickEvent event, Player player, ItemStack clickedItem, FasterHopperGUI gui) {
        if (FasterHopperGUI.CRAFTING_GRID_SLOTS.contains(event.getRawSlot())) {
            event.setCancelled(false);
            return;
        }
        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null) return;
        String action = meta.getPersistentDataContainer().get(plugin.getGuiActionKey(), PersistentDataType.STRING);
        if (action == null) return;
        switch (action) {
            case "back_to_recipe_select" -> {
                // The grid items are reconciled and the edit state is cleared before the next menu
                // opens. The close event from that switch then finds no recipe state and does not
                // return the items again.
                handleRecipeEditorClose(player, event.getInventory());
                gui.openRecipeSelectionMenu(player);
            }
            case "save_recipe" -> saveRecipeFromGUI(player, event.getInventory());
        }
    }

    /**
     * Reads the grid row by row: entry i*3+j of the slot list is row i, column j, so row 1, column
     * 2 is entry 5. Each cell becomes an identifier, with "AIR" for empty cells, and an all-AIR
     * grid is refused.
     */
    private void saveRecipeFromGUI(Player player, Inventory gui) {
        String hopperId = plugin.getPlayerCache().playersEditingRecipe.get(player.getUniqueId());
        if (hopperId == null) return;
        List<List<String>> newRecipeGrid = new ArrayList<>();
        boolean isEmpty = true;
        for (int i = 0; i < 3; i++) {
            List<String> row = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                int slot = FasterHopperGUI.CRAFTING_GRID_SLOTS.get((i * 3) + j);
                ItemStack item = gui.getItem(slot);
                String identifier = getItemIdentifier(item);
                if (!"AIR".equalsIgnoreCase(identifier)) isEmpty = false;
                row.add(identifier);
            }
            newRecipeGrid.add(row);
        }
        if (isEmpty) {
            player.sendMessage(noItalic(Component.text("Cannot save an empty recipe!", FasterHoppers.ERROR_COLOR)));
            return;
        }
        FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
        recipesConfig.set(hopperId + ".crafting.recipe", newRecipeGrid);
        plugin.getConfigManager().saveRecipesConfig();
        // After saving, both recipe cache entries are cleared and hoppers are reloaded so the new
        // recipe applies.
        plugin.getPlayerCache().playersEditingRecipe.remove(player.getUniqueId());
        plugin.getPlayerCache().playerInitialRecipes.remove(player.getUniqueId());
        player.sendMessage(noItalic(Component.text("Successfully saved recipe for '", FasterHoppers.SUCCESS_COLOR).append(Component.text(hopperId, FasterHoppers.TIER_NAME_COLOR)).append(Component.text("'.", FasterHoppers.SUCCESS_COLOR))));
        plugin.loadAndRegisterHoppers();
    }

    /**
     * Empty or null slots give "AIR". Items carrying the turbo byte give their stored hopper id,
     * falling back to the material name if the id is missing. All other items give their material
     * name.
     */
    private String getItemIdentifier(@Nullable ItemStack item) {
        if (item == null || item.getType().isAir()) return "AIR";
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item.getType().name();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(plugin.getTurboKey(), PersistentDataType.BYTE)) {
            String hopperId = pdc.get(plugin.getHopperIdKey(), PersistentDataType.STRING);
            return hopperId != null ? hopperId : item.getType().name();
        }
        return item.getType().name();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        UUID playerID = player.getUniqueId();
        if (plugin.getPlayerCache().playersTransitioningGui.contains(playerID)) return;
        if (plugin.getPlayerCache().playersEditingRecipe.containsKey(playerID)) handleRecipeEditorClose(player, event.getInventory());
        if (plugin.getPlayerCache().playersEditingFilter.containsKey(playerID)) {
            plugin.getPlayerCache().playersEditingFilter.remove(playerID);
            plugin.getPlayerCache().playerFilterSelections.remove(playerID);
        }
    }

    /**
     * Without a starting grid, the edit state is simply cleared. Otherwise the starting grid's
     * non-air identifiers form a list with duplicates, and each occupied slot is checked against
     * it.
     */
    private void handleRecipeEditorClose(Player player, Inventory closedInventory) {
        UUID playerID = player.getUniqueId();
        List<List<String>> initialRecipeGrid = plugin.getPlayerCache().playerInitialRecipes.get(playerID);
        if (initialRecipeGrid == null) {
            plugin.getPlayerCache().playersEditingRecipe.remove(playerID);
            plugin.getPlayerCache().playerInitialRecipes.remove(playerID);
            return;
        }
        // Both sides are upper-cased so identifiers match regardless of case in the config.
        List<String> initialItems = initialRecipeGrid.stream().flatMap(Collection::stream).filter(s -> !s.equalsIgnoreCase("AIR")).map(String::toUpperCase).collect(Collectors.toList());
        List<ItemStack> itemsToReturn = new ArrayList<>();
        for (int slot : FasterHopperGUI.CRAFTING_GRID_SLOTS) {
            ItemStack currentItem = closedInventory.getItem(slot);
            if (currentItem != null && !currentItem.getType().isAir()) {
                String currentIdentifier = getItemIdentifier(currentItem).toUpperCase();
                // remove(Object) takes out one occurrence and returns true, so two slots of the
                // same ingredient each use up one entry. For example, a starting list of [STONE,
                // STONE] with slots of 3 stone and 1 dirt returns 2 stone and the dirt.
                if (!initialItems.remove(currentIdentifier)) itemsToReturn.add(currentItem);
                // Only one of a matched stack was shown; the rest were added by the player.
                else if (currentItem.getAmount() > 1) itemsToReturn.add(currentItem.asQuantity(currentItem.getAmount() - 1));
            }
        }
        // Anything that does not fit in the player's inventory is dropped at the player's feet.
        for (ItemStack item : itemsToReturn) player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        // Clearing both entries ends the edit, so a later close or save finds nothing to
        // reconcile.
        plugin.getPlayerCache().playersEditingRecipe.remove(playerID);
        plugin.getPlayerCache().playerInitialRecipes.remove(playerID);
    }

    /**
     * LOW priority runs this before NORMAL and later listeners, so they see the event already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerChat(AsyncChatEvent event) {
        final Player player = event.getPlayer();
        UUID playerID = player.getUniqueId();
        if (plugin.getPlayerCache().playersEditingSpeed.containsKey(playerID)) handleSpeedChat(player, event);
    }

    /**
     * Only pending speed edits reach here. The message is cancelled before anything else, so
     * replies never appear in public chat.
     */
    private void handleSpeedChat(Player player, AsyncChatEvent event) {
        event.setCancelled(true);
        // remove returns the hopper id and ends the edit in one step. One reply consumes it, and
        // if the timeout has already removed it, null comes back and nothing more happens.
        final String hopperId = plugin.getPlayerCache().playersEditingSpeed.remove(player.getUniqueId());
        if (hopperId == null) return;
        String message = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
        if (message.equalsIgnoreCase("cancel")) {
            player.sendMessage(noItalic(Component.text("Speed change cancelled.", FasterHoppers.INFO_COLOR)));
            return;
        }
        try {
            // Leading and trailing spaces are trimmed, so " 42 " is accepted. Because the edit was
            // already removed, an invalid reply ends it, and the player must start a new edit from
            // the speed menu.
            int newSpeed = Integer.parseInt(message);
            // The range is inclusive: 1 and 320 pass, while 0 and 321 are refused.
            if (newSpeed < 1 || newSpeed > 320) {
                player.sendMessage(noItalic(Component.text("Invalid speed! Must be between 1 and 320.", FasterHoppers.ERROR_COLOR)));
                return;
            }
            player.sendMessage(noItalic(Component.text("Speed for '", FasterHoppers.SUCCESS_COLOR).append(Component.text(hopperId, FasterHoppers.TIER_NAME_COLOR)).append(Component.text("' set to ", FasterHoppers.SUCCESS_COLOR)).append(Component.text(newSpeed, NamedTextColor.AQUA))));
            // Writing the config, reloading hoppers and opening an inventory touch state the main
            // thread shares, so they are moved back to it.
            Bukkit.getScheduler().runTask(plugin, () -> {
                FileConfiguration recipesConfig = plugin.getConfigManager().getRecipesConfig();
                recipesConfig.set(hopperId + ".speed", newSpeed);
                plugin.getConfigManager().saveRecipesConfig();
                plugin.loadAndRegisterHoppers();
                new FasterHopperGUI(plugin).openSpeedMenu(player);
            });
        } catch (NumberFormatException e) {
            player.sendMessage(noItalic(Component.text("Invalid input! Please enter a number.", FasterHoppers.ERROR_COLOR)));
        }
    }
}
