package me.quavono.fasterhoppers.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import me.quavono.fasterhoppers.FasterHoppers;

import org.bukkit.Bukkit;

/**
 * Asks Modrinth's public API for the newest version of a project. The API's base address comes
 * from the system property fasterhoppers.modrinth.api, which defaults to Modrinth's own.
 */
public class UpdateChecker {

    private final FasterHoppers plugin;
    private final String slug;

    public UpdateChecker(FasterHoppers plugin, String slug) {
        this.plugin = plugin;
        this.slug = slug;
    }

    /**
     * Hands the newest version number to the consumer, from an asynchronous task. On any failure
     * a warning is logged and the consumer is not called.
     */
    public void getVersion(Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String api = System.getProperty("fasterhoppers.modrinth.api", "https://api.modrinth.com");
            try {
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
                // Versions are listed newest first.
                HttpRequest request = HttpRequest.newBuilder(URI.create(api + "/v2/project/" + slug + "/version"))
                        .header("User-Agent", plugin.getName() + "/" + plugin.getPluginMeta().getVersion())
                        .timeout(Duration.ofSeconds(10))
                        .build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    throw new IOException("HTTP " + response.statusCode());
                }
                JsonArray versions = JsonParser.parseString(response.body()).getAsJsonArray();
                if (!versions.isEmpty()) {
                    consumer.accept(versions.get(0).getAsJsonObject().get("version_number").getAsString());
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }
}
