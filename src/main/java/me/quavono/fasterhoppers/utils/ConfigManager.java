package me.quavono.fasterhoppers.utils;

import java.io.File;
import java.io.IOException;

import me.quavono.fasterhoppers.FasterHoppers;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the plugin's configuration files from its data folder, first writing the default
 * config.yml, messages.yml and recipes.yml there where they are missing.
 */
public class ConfigManager {

    private final FasterHoppers plugin;
    private FileConfiguration mainConfig;
    private FileConfiguration messagesConfig;
    private FileConfiguration recipesConfig;
    private FileConfiguration guiConfig;

    public ConfigManager(FasterHoppers plugin) {
        this.plugin = plugin;
        loadConfigs();
    }

    /**
     * Loads every configuration file again. gui.yml has no default and need not exist; a missing
     * file loads as an empty configuration.
     */
    public void loadConfigs() {
        mainConfig = load("config.yml", true);
        messagesConfig = load("messages.yml", true);
        recipesConfig = load("recipes.yml", true);
        guiConfig = load("gui.yml", false);
    }

    private FileConfiguration load(String name, boolean hasDefault) {
        File file = new File(plugin.getDataFolder(), name);
        if (hasDefault && !file.exists()) {
            plugin.saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getMainConfig() { return mainConfig; }

    public FileConfiguration getMessagesConfig() { return messagesConfig; }

    public FileConfiguration getRecipesConfig() { return recipesConfig; }

    public FileConfiguration getGuiConfig() { return guiConfig; }

    /**
     * Writes the recipes configuration, as changed in memory, back to recipes.yml.
     */
    public void saveRecipesConfig() {
        try {
            recipesConfig.save(new File(plugin.getDataFolder(), "recipes.yml"));
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save recipes.yml: " + e.getMessage());
        }
    }
}
