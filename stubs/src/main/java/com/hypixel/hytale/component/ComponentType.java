/*
 * Part of the stand-in Hytale server: stands in for Hytale's ComponentType, the key of one kind of
 * component in a store.
 */
package com.hypixel.hytale.component;

public class ComponentType<S, T> {
}
