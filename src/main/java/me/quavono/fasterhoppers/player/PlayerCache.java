package me.quavono.fasterhoppers.player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerCache {

    // --- STATE MAPS ---

    // Players editing a speed value: key=player
    public final Map<UUID, String> playersEditingSpeed = new HashMap<>();
    
    // Players editing a recipe: key=player
    public final Map<UUID, String> playersEditingRecipe = new HashMap<>();
    
    // Stored recipe state per player. key=player, value=recipe
    public final Map<UUID, List<List<String>>> playerInitialRecipes = new HashMap<>();
    
    // Players editing a filter: key=player, value=Location
    public final Map<UUID, Location> playersEditingFilter = new HashMap<>();
    
    // Materials a player has selected. key=player, value=list of Materials
    public final Map<UUID, List<Material>> playerFilterSelections = new HashMap<>();
    
    // Tracks players who are in the middle of a GUI transition.
    public final Set<UUID> playersTransitioningGui = new HashSet<>();

    /**
     * Removes the cached editing data for a single player.
     * @param player The player to clear data for.
     */
    public void clearAllData(Player player) {
        UUID uuid = player.getUniqueId();
        playersEditingSpeed.remove(uuid);
        playersEditingRecipe.remove(uuid);
        playerInitialRecipes.remove(uuid);
        playersEditingFilter.remove(uuid);
        playerFilterSelections.remove(uuid);
    }
}
