// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** The host's part: a server run from the folder, which becomes Bukkit's server. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() { return new File(folder, "plugins"); }

    /** The host's part: adds a world, new or kept from an earlier run. */
    public void addWorld(World world) { worlds.add(world); }

    public List<World> getWorlds() { return List.copyOf(worlds); }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(players); }

    /** The host's part: the player, with the permissions given to it, joins. */
    public void join(Player player) {
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** The host's part: the player leaves. */
    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }

    public Iterator<Recipe> recipeIterator() { return recipes.iterator(); }

    /** The host's part: a permission's value, when set, else the default that plugin.yml gives it, else op's. */
    public boolean hasPermission(Boolean set, String permission, boolean op) {
        if (set != null) return set;
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Players by name, or by @a, @p (nearest), @r (random) or @s (the sender). */
    public List<Entity> selectEntities(CommandSender sender, String selector) {
        if (selector.matches("\\w{1,16}")) {
            return players.stream().filter(p -> p.getName().equalsIgnoreCase(selector)).map(p -> (Entity) p).toList();
        }
        Location origin = sender instanceof Entity e ? e.getLocation() : new Location(worlds.get(0), 0, 0, 0);
        return switch (selector) {
            case "@a" -> List.copyOf(players);
            case "@p" -> players.stream().filter(p -> p.getWorld() == origin.getWorld())
                    .min(Comparator.comparingDouble(p -> distanceSquared(p.getLocation(), origin))).map(p -> List.<Entity>of(p)).orElse(List.of());
            case "@r" -> players.isEmpty() ? List.of() : List.of(players.get(ThreadLocalRandom.current().nextInt(players.size())));
            case "@s" -> sender instanceof Entity e ? List.of(e) : List.of();
            default -> throw new IllegalArgumentException("Invalid entity selector: " + selector);
        };
    }

    private static double distanceSquared(Location a, Location b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs a command line, without its slash; false when no command has that name. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) return false;
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        command.execute(sender, words[0], args);
        return true;
    }

    /**
     * The host's part: loads the plugin that plugin.yml on the class path names, registers its
     * commands, their aliases and its permissions' defaults, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((name, p) -> permissionDefaults.put(name, String.valueOf(p.getOrDefault("default", "op"))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, c) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name, command);
            ((List<String>) c.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, command));
        });
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
            plugin.onEnable();
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin", e);
        }
    }
}
