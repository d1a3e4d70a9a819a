/*
 * Part of the stand-in Hytale server: stands in for Hytale's AllWorldsLoadedEvent, fired once at boot
 * after every world on disk was loaded.
 */
package com.hypixel.hytale.server.core.universe.world.events;

public class AllWorldsLoadedEvent {
}
