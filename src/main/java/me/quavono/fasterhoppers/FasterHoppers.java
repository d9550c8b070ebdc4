/*
 * Runs the plugin's startup and holds the state the other components share. On enable it creates
 * the persistent-data keys, builds the managers, loads hopper definitions, and registers commands
 * and listeners, each of which receives this instance to reach keys and managers through the
 * getters. It then starts a HopperTask that repeats every tick. One tick later it scans the
 * already loaded chunks, so hopperCache is filled from hoppers whose block data carries the turbo
 * marker. hopperCache is a concurrent map keyed by block position and handed out by reference, so
 * every holder of the plugin sees the same entries. An update check compares the local and remote
 * version strings segment by segment and records whether the remote one is newer.
 */
package me.quavono.fasterhoppers;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.quavono.fasterhoppers.commands.CommandManager;
import me.quavono.fasterhoppers.commands.SetSpeedCommand;
import me.quavono.fasterhoppers.gui.ItemCategory;
import me.quavono.fasterhoppers.hopper.HopperRegistry;
import me.quavono.fasterhoppers.hopper.HopperTask;
import me.quavono.fasterhoppers.hopper.HopperType;
import me.quavono.fasterhoppers.hopper.system.FilterData;
import me.quavono.fasterhoppers.hopper.system.TurboHopperInstance;
import me.quavono.fasterhoppers.listeners.BlockListener;
import me.quavono.fasterhoppers.listeners.GUIListener;
import me.quavono.fasterhoppers.listeners.InventoryListener;
import me.quavono.fasterhoppers.listeners.PlayerListener;
import me.quavono.fasterhoppers.listeners.WorldListener;
import me.quavono.fasterhoppers.player.PlayerCache;
import me.quavono.fasterhoppers.utils.BlockKey;
import me.quavono.fasterhoppers.utils.ConfigManager;
import me.quavono.fasterhoppers.utils.MessageManager;
import me.quavono.fasterhoppers.utils.UpdateChecker;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class for the FasterHoppers plugin. This class initializes and manages all components
 * and provides central access to shared resources and data.
 */
public class FasterHoppers extends JavaPlugin {

    // Namespaced keys for PDC
    private NamespacedKey turboKey;
    /**
     * These keys are null until onEnable assigns them, so the getters below only return usable
     * keys after startup.
     */
    private NamespacedKey hopperIdKey;
    private NamespacedKey speedKey;
    private NamespacedKey guiActionKey;
    private NamespacedKey guiDataKey;
    private NamespacedKey filterModeKey;
    private NamespacedKey filterItemsKey;

    // Managers
    private ConfigManager configManager;
    private MessageManager messageManager;
    private PlayerCache playerCache;
    private HopperRegistry hopperRegistry;

    /**
     * Set to true only from the update-check callback, and only when the remote version is
     * strictly newer; it is never reset back to false.
     */
    private boolean updateAvailable = false;
    /**
     * Keeps its initial value until the update check finds a newer remote version.
     */
    private String latestVersion = "";

    // Hopper cache
    private final Map<BlockKey, TurboHopperInstance> hopperCache = new ConcurrentHashMap<>();

    // Display names for hopper tiers
    public static final Map<String, String> HOPPER_TIER_DISPLAY_NAMES = Map.of(
            "slowest", "3000", "slower", "4000", "slow", "5000", "fast", "6000",
            "faster", "7000", "fastest", "8000", "extreme", "Extreme"
    );

    // Text colors for UI
    public static final TextColor SYMBOL_COLOR = NamedTextColor.GREEN;
    /**
     * Extreme and non-extreme lore colors are kept as separate constants, so either one can change
     * without affecting the other.
     */
    public static final TextColor TITLE_PREFIX_COLOR = NamedTextColor.DARK_RED;
    public static final TextColor TIER_NAME_COLOR = NamedTextColor.YELLOW;
    public static final TextColor LORE_SEPARATOR_NON_EXTREME_COLOR = NamedTextColor.RED;
    public static final TextColor LORE_SEPARATOR_EXTREME_COLOR = NamedTextColor.RED;
    public static final TextColor LORE_SPEED_TEXT_NON_EXTREME_COLOR = NamedTextColor.RED;
    public static final TextColor LORE_SPEED_TEXT_EXTREME_COLOR = NamedTextColor.RED;
    public static final TextColor ERROR_COLOR = NamedTextColor.RED;
    public static final TextColor SUCCESS_COLOR = NamedTextColor.GREEN;
    public static final TextColor INFO_COLOR = NamedTextColor.YELLOW;

    @Override
    public void onEnable() {
        // Initialize NamespacedKeys
        turboKey = new NamespacedKey(this, "turbo_hopper");
        // The keys are namespaced to this plugin and must exist before the registry, listeners and
        // chunk scan run, because all of them read or write block and item data through these
        // keys.
        hopperIdKey = new NamespacedKey(this, "hopper_id");
        speedKey = new NamespacedKey(this, "hopper_speed");
        guiActionKey = new NamespacedKey(this, "gui_action");
        guiDataKey = new NamespacedKey(this, "gui_data");
        filterModeKey = new NamespacedKey(this, "filter_mode");
        filterItemsKey = new NamespacedKey(this, "filter_items");

        // Initialize Managers
        playerCache = new PlayerCache();
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        hopperRegistry = new HopperRegistry(this);

        // reload repeats the same order: hopper definitions are loaded first, then item categories
        // are initialized.
        hopperRegistry.loadHoppers();
        ItemCategory.initialize();

        // Register Commands
        CommandManager commandManager = new CommandManager(this);
        // getCommand returns null when the command is not declared in the plugin descriptor, and
        // the check skips registration instead of throwing.
        PluginCommand fhCmd = getCommand("fasterhopper");
        if (fhCmd != null) {
            fhCmd.setExecutor(commandManager);
            fhCmd.setTabCompleter(commandManager);
        }

        // sethopperspeed is a separate top-level command with its own executor and is not routed
        // through CommandManager.
        SetSpeedCommand setSpeedCommand = new SetSpeedCommand(this);
        PluginCommand shsCmd = getCommand("sethopperspeed");
        if (shsCmd != null) {
            shsCmd.setExecutor(setSpeedCommand);
        }

        // Register Listeners (Passing 'this' to dependency inject)
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockListener(this), this);
        getServer().getPluginManager().registerEvents(new WorldListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // Start Hopper Task
        HopperTask hopperTask = new HopperTask(this);
        // The first run happens after a 20-tick delay, and after that the task runs every tick on
        // the main server thread.
        Bukkit.getScheduler().runTaskTimer(this, hopperTask, 20L, 1L);

        // Runs once, one tick after enable. It only covers the chunks loaded at that moment.
        Bukkit.getScheduler().runTaskLater(this, this::scanLoadedChunks, 1L);

        // Update Checker
        new UpdateChecker(this, "fasterhoppers").getVersion(remoteVersion -> {
            // The version declared in the plugin metadata is compared against whatever string the
            // checker passes to this callback.
            String currentVersion = this.getPluginMeta().getVersion();

            // Log the comparison for debugging purposes
            getLogger().info("Checking for updates... (Local: " + currentVersion + " | Remote: " + remoteVersion + ")");

            // An equal or older remote version leaves both fields unchanged.
            if (isNewer(currentVersion, remoteVersion)) {
                this.updateAvailable = true;
                this.latestVersion = remoteVersion;
                getLogger().info("A new update is available on Modrinth: " + remoteVersion);
            }
        });
    }

    /**
     * Helper method to compare semantic versions correctly.
     */
    private boolean isNewer(String current, String remote) {
        // Any parse failure returns false, so an unusual version string never reports an update.
        // Example: a segment "beta" becomes empty after stripping digits-only, parseInt("")
        // throws, and the method returns false.
        try {
            String[] currParts = current.split("\\.");
            String[] remoParts = remote.split("\\.");

            // The maximum number of segments (e.g., 2.8 vs 2.8.1 results in 3 segments)
            int length = Math.max(currParts.length, remoParts.length);

            // Segments are compared left to right, and the first one that differs decides the
            // result. Example: "2.8" against "2.8.1" gives length 3; the third segment is 0
            // against 1, so the result is true.
            for (int i = 0; i < length; i++) {
                // If the version string is shorter, pad the segment with 0
                // Also use regex to strip non-numeric characters like "-beta"
                int curr = (i < currParts.length) ? Integer.parseInt(currParts[i].replaceAll("[^0-9]", "")) : 0;
                // Segments are compared as integers, not as text, so "2.10" counts as newer than
                // "2.9". A suffix is stripped, so "8-beta" compares as 8.
                int remo = (i < remoParts.length) ? Integer.parseInt(remoParts[i].replaceAll("[^0-9]", "")) : 0;

                if (remo > curr) return true;  // Remote has a higher segment (e.g., 2.9 > 2.8)
                if (curr > remo) return false; // Local has a higher segment
            }
            // Reached when every padded segment is equal, for example "2.8" against "2.8.0".
            return false; // Versions are identical
        } catch (Exception e) {
            // Fallback in case of unexpected version formatting
            return false;
        }
    }

    /**
     * Scans all currently loaded chunks in all worlds for TurboHopper hoppers.
     */
    public void scanLoadedChunks() {
        // Covers every world and every chunk loaded at call time. Chunks that are not loaded are
        // not touched.
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                registerHoppersInChunk(chunk);
            }
        }
    }

    /**
     * Scans a chunk's tile entities and registers any hoppers with the TurboHopper metadata.
     */
    public void registerHoppersInChunk(Chunk chunk) {
        // Only tile entities are examined, and only hoppers among them.
        for (BlockState state : chunk.getTileEntities()) {
            if (state instanceof Hopper hopper) {
                PersistentDataContainer pdc = hopper.getPersistentDataContainer();
                // Only the presence of the marker matters here; its byte value is never read.
                if (pdc.has(turboKey, PersistentDataType.BYTE)) {
                    BlockKey key = BlockKey.from(hopper.getLocation());
                    // If no speed is stored, the speed defaults to 4.
                    int speed = pdc.getOrDefault(speedKey, PersistentDataType.INTEGER, 4);
                    // The id may be null if it was never stored, and it is passed on unchanged.
                    String id = pdc.get(hopperIdKey, PersistentDataType.STRING);
                    FilterData filter = null;
                    String mode = pdc.get(filterModeKey, PersistentDataType.STRING);
                    String items = pdc.get(filterItemsKey, PersistentDataType.STRING);
                    // A filter is built only when both mode and items are stored. Otherwise the
                    // instance gets a null filter.
                    if (mode != null && items != null) {
                        Set<Material> materials = new HashSet<>();
                        // Items are stored as one string separated by semicolons. Names that
                        // matchMaterial cannot resolve are dropped silently, and the set removes
                        // duplicates. Example: "HOPPER;foo;HOPPER" becomes {HOPPER}.
                        for (String s : items.split(";")) {
                            Material m = Material.matchMaterial(s);
                            if (m != null) materials.add(m);
                        }
                        filter = new FilterData(mode, materials);
                    }
                    // put replaces any existing entry at the same position, so scanning a chunk
                    // again refreshes its hoppers instead of duplicating them.
                    hopperCache.put(key, new TurboHopperInstance(hopper.getLocation(), speed, id, filter));
                }
            }
        }
    }

    /**
     * Reloads the plugin configuration and hopper definitions.
     */
    public void reload(CommandSender sender) {
        // Reload re-reads configs, hopper types and item categories. It does not rescan chunks or
        // clear hopperCache, so placed hoppers keep the speed and filter they were registered
        // with.
        configManager.loadConfigs();
        hopperRegistry.loadHoppers(); 
        ItemCategory.initialize();
        messageManager.sendMessage(sender, "reload_success");
    }

    // --- Getters ---
    public Map<BlockKey, TurboHopperInstance> getHopperCache() {
        // Returns the live shared map, not a copy. Changes made by callers alter the cache that
        // the chunk scan fills.
        return hopperCache;
    }

    public boolean isUpdateAvailable() { return updateAvailable; }

    public String getLatestVersion() { return latestVersion; }

    /**
     * Reloads only the hopper definitions. Unlike reload, it leaves configs and item categories as
     * they are.
     */
    public void loadAndRegisterHoppers() {
        hopperRegistry.loadHoppers();
    }

    /**
     * This and the next two getters delegate to the registry, so their contents reflect the most
     * recent loadHoppers call.
     */
    public Map<String, HopperType> getHopperTypes() {
        return hopperRegistry.getHopperTypes();
    }

    public List<String> getOrderedHopperIds() {
        return hopperRegistry.getOrderedHopperIds();
    }

    public List<NamespacedKey> getRecipeKeys() {
        return hopperRegistry.getRecipeKeys();
    }

    public NamespacedKey getTurboKey() { return turboKey; }

    public NamespacedKey getHopperIdKey() { return hopperIdKey; }

    public NamespacedKey getSpeedKey() { return speedKey; }

    public NamespacedKey getGuiActionKey() { return guiActionKey; }

    public NamespacedKey getGuiDataKey() { return guiDataKey; }

    public NamespacedKey getFilterModeKey() { return filterModeKey; }

    public NamespacedKey getFilterItemsKey() { return filterItemsKey; }

    /**
     * Gets the configuration manager instance.
     * @return The ConfigManager instance.
     */
    public ConfigManager getConfigManager() { return configManager; }

    /**
     * Gets the message manager instance.
     * @return The MessageManager instance.
     */
    public MessageManager getMessageManager() { return messageManager; }

    /**
     * Gets the player cache instance.
     * @return The PlayerCache instance.
     */
    public PlayerCache getPlayerCache() { return playerCache; }
}
