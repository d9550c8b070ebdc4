/*
 * Runs as its own command. It checks permission, parses one integer from 1 to 64, and writes it as
 * world-settings.default.hopper-amount into spigot.yml in the server's working directory. The
 * running server does not pick up the value from this write; the success message tells the sender
 * to restart.
 */
package me.quavono.fasterhoppers.commands;

import java.io.File;
import java.io.IOException;

import me.quavono.fasterhoppers.FasterHoppers;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the modification of the vanilla hopper's transfer amount by editing spigot.yml.
 * This change requires a server restart to take effect.
 */
public class SetSpeedCommand implements CommandExecutor {

    private final FasterHoppers plugin;

    public SetSpeedCommand(FasterHoppers plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The permission is checked here because this command does not pass through
        // CommandManager.
        if (!sender.hasPermission("fasterhoppers.command.sethopperspeed")) {
            plugin.getMessageManager().sendMessage(sender, "no_permission");
            return true;
        }

        // Only args[0] is used, and any extra arguments are ignored.
        if (args.length < 1) {
            plugin.getMessageManager().sendMessage(sender, "help_sethopperspeed");
            return true;
        }

        int speed;
        try {
            // Non-integer input such as "abc" or "8.5" fails here and is echoed back through
            // %speed%.
            speed = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            plugin.getMessageManager().sendMessage(sender, "invalid_speed", "%speed%", args[0]);
            return true;
        }

        // The accepted range is 1 to 64 inclusive, so 0 and 65 are both rejected.
        if (speed < 1 || speed > 64) {
            plugin.getMessageManager().sendMessage(sender, "speed_out_of_range");
            return true;
        }

        setVanillaHopperSpeed(sender, speed);
        return true;
    }

    /**
     * Loads spigot.yml and changes the default hopper transfer amount.
     *
     * @param sender The command sender for feedback messages.
     * @param speed The desired hopper transfer amount.
     */
    private void setVanillaHopperSpeed(CommandSender sender, int speed) {
        // The relative path resolves against the process working directory.
        File spigotFile = new File("spigot.yml");
        if (!spigotFile.exists()) {
            sender.sendMessage("§cCould not find spigot.yml in the server's root directory.");
            return;
        }

        YamlConfiguration spigotConfig = YamlConfiguration.loadConfiguration(spigotFile);
        // Only the default world-settings section is changed. Keys for individual worlds are left
        // as they are.
        spigotConfig.set("world-settings.default.hopper-amount", speed);

        try {
            spigotConfig.save(spigotFile);
            plugin.getMessageManager().sendMessage(sender, "set_vanilla_speed_success_restart", "%speed%", String.valueOf(speed));
        } catch (IOException e) {
            // On failure the error is logged and the sender is told. No success message is sent.
            plugin.getLogger().severe("Could not save spigot.yml: " + e.getMessage());
            sender.sendMessage("§cAn error occurred while trying to save spigot.yml.");
        }
    }
}
