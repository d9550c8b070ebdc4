// Stand-in for the host, a Paper server: runs FasterHoppers on the stand-in server in stubs/ for a try by hand.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Enables the plugin that plugin.yml names on a stand-in server with one world and one online
 * player, then runs each line of standard input as a command, by the console or, after "Steve:",
 * by the player; it advances the scheduler a second and prints what the plugin sent.
 */
public final class ExampleServer {

    public static void main(String[] args) throws Exception {
        try (VersionApi versionApi = new VersionApi("fasterhoppers", "2.9", "2.8")) {
            System.setProperty("fasterhoppers.modrinth.api", versionApi.address());
            Server server = new Server(new File("target/example-server"));
            World world = new World("world");
            server.addWorld(world);
            server.loadPlugin();
            server.getScheduler().awaitAsyncTasks();
            Player player = new Player(new Location(world, 0.5, 64, 0.5), "Steve");
            player.setOp(true);
            server.join(player);
            System.out.println("Type a command such as fh help, or Steve: fh recipes to run it as the player; quit ends.");
            print(player.getName(), player.receivedMessages());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
                CommandSender sender = server.getConsoleSender();
                String command = line.trim().replaceFirst("^/", "");
                if (command.startsWith(player.getName() + ":")) {
                    sender = player;
                    command = command.substring(player.getName().length() + 1).trim().replaceFirst("^/", "");
                }
                if (command.isEmpty()) continue;
                String inventory = describe(player.getInventory().getContents());
                if (!server.dispatchCommand(sender, command)) System.out.println("Unknown command: " + command);
                for (int tick = 0; tick < 20; tick++) server.getScheduler().tick();
                print("Console", server.getConsoleSender().receivedMessages());
                print(player.getName(), player.receivedMessages());
                if (!inventory.equals(describe(player.getInventory().getContents()))) {
                    System.out.println("[Steve's inventory] " + describe(player.getInventory().getContents()));
                }
            }
        }
    }

    private static String describe(ItemStack[] items) {
        return Arrays.stream(items).filter(Objects::nonNull).map(i -> i.getAmount() + " x " + (i.hasItemMeta()
                ? PlainTextComponentSerializer.plainText().serialize(i.getItemMeta().displayName()) : i.getType()))
                .collect(Collectors.joining(", "));
    }

    private static void print(String to, List<Component> messages) {
        messages.forEach(m -> System.out.println("[to " + to + "] " + PlainTextComponentSerializer.plainText().serialize(m)));
        messages.clear();
    }
}
