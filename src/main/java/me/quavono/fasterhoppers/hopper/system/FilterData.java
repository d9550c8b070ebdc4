/*
 * Holds a hopper filter's mode string and its material set.
 */
package me.quavono.fasterhoppers.hopper.system;

import java.util.Set;

import org.bukkit.Material;

public record FilterData(String mode, Set<Material> materials) {}
