/*
 * Part of the stand-in Hytale server: stands in for Hytale's BlockMaterial.
 */
package com.hypixel.hytale.protocol;

public enum BlockMaterial {
    Empty,
    Solid
}
