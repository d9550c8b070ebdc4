package me.quavono.fasterhoppers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.VersionApi;

/** Enables the plugin from plugin.yml on the stand-in server, with one world, as the server does. */
abstract class ServerHarness {
    static final String PREFIX = "FasterHoppers » ";

    @TempDir
    File folder;
    Server server;
    World world = new World("world");
    FasterHoppers plugin;
    VersionApi versionApi;
    /** Held so that the plugin's logger, and the handler on it, outlive garbage collection. */
    final Logger pluginLogger = Logger.getLogger("FasterHoppers");
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) { log.add(record.getMessage()); }

        @Override
        public void flush() { }

        @Override
        public void close() { }
    };

    @BeforeEach
    void startServer() throws Exception {
        pluginLogger.addHandler(logHandler);
        versionApi = new VersionApi("fasterhoppers", "2.8");
        System.setProperty("fasterhoppers.modrinth.api", versionApi.address());
        start();
    }

    @AfterEach
    void stopVersionApi() {
        pluginLogger.removeHandler(logHandler);
        versionApi.close();
    }

    /** Starts a server in the same folder with the same world, and enables the plugin on it. */
    void start() throws InterruptedException {
        server = new Server(folder);
        server.addWorld(world);
        plugin = (FasterHoppers) server.loadPlugin();
        server.getScheduler().awaitAsyncTasks();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.getScheduler().tick();
    }

    void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** What the sender was sent since the last call, as plain text. */
    static List<String> messages(List<Component> received) {
        List<String> lines = received.stream().map(ServerHarness::plain).toList();
        received.clear();
        return lines;
    }

    /** A player who holds the permissions joins. */
    Player join(String name, String... permissions) {
        Player player = new Player(new Location(world, 0.5, 64, 0.5), name);
        for (String permission : permissions) player.setPermission(permission, true);
        server.join(player);
        return player;
    }

    /** Runs a command line as the player, as typed in chat. */
    List<String> run(Player player, String commandLine) {
        player.chat("/" + commandLine);
        return messages(player.receivedMessages());
    }

    List<String> console(String commandLine) {
        server.dispatchCommand(server.getConsoleSender(), commandLine);
        return messages(server.getConsoleSender().receivedMessages());
    }

    /** The server's recipes, by key without the namespace. */
    Map<String, ShapedRecipe> recipes() {
        Map<String, ShapedRecipe> recipes = new HashMap<>();
        server.recipeIterator().forEachRemaining(r -> recipes.put(((Keyed) r).getKey().getKey(), (ShapedRecipe) r));
        return recipes;
    }

    ItemStack tierItem(String tier) {
        return plugin.getHopperTypes().get(tier).getItem();
    }

    /** The player places the item as a hopper at the position. */
    Block place(Player player, ItemStack item, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(item.getType());
        call(new BlockPlaceEvent(block, item, player));
        return block;
    }

    /** A chest at the position, and its inventory. */
    Inventory chest(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(Material.CHEST);
        return ((Container) block.getState()).getInventory();
    }

    /** The player clicks a raw slot of the open view, and a tick passes. */
    InventoryView click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        view.click(rawSlot);
        tick(1);
        return player.getOpenInventory();
    }
}
