/*
 * Cached state of a placed hopper: location, speed, type id and optional filter.
 */
package me.quavono.fasterhoppers.hopper.system;

import org.bukkit.Location;

public record TurboHopperInstance(Location location, int speed, String hopperId, FilterData filterData) {}
