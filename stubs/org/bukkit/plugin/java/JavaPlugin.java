// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final Server server = Bukkit.getServer();
    private final PluginMeta meta;
    private final Logger logger;

    /** Reads the plugin's plugin.yml from its class path, as the server's loader does. */
    protected JavaPlugin() {
        try (InputStream in = getResource("plugin.yml")) {
            meta = new PluginMeta(new Yaml().load(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        logger = Logger.getLogger(getName());
    }

    public void onEnable() {
    }

    public String getName() { return meta.getName(); }

    public PluginMeta getPluginMeta() { return meta; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public File getDataFolder() { return new File(server.getPluginsFolder(), getName()); }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public InputStream getResource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }

    /** Copies a resource of the plugin's into its data folder, unless the file is there and replace is false. */
    public void saveResource(String path, boolean replace) {
        File out = new File(getDataFolder(), path);
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The plugin holds no resource " + path);
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
