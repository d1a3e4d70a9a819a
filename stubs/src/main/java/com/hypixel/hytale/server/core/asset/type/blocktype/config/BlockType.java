/*
 * Part of the stand-in Hytale server: stands in for Hytale's BlockType assets: 0 Empty, 1 Rock_Stone, 2 Soil_Grass.
 */
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.protocol.BlockMaterial;

import java.util.List;
import java.util.Map;

public class BlockType {
    public static final List<BlockType> ALL = List.of(
            new BlockType("Empty", BlockMaterial.Empty),
            new BlockType("Rock_Stone", BlockMaterial.Solid),
            new BlockType("Soil_Grass", BlockMaterial.Solid));
    private static final AssetMap<Integer, BlockType> ASSET_MAP =
            new AssetMap<>(Map.of(0, ALL.get(0), 1, ALL.get(1), 2, ALL.get(2)));

    private final String id;
    private final BlockMaterial material;

    private BlockType(String id, BlockMaterial material) {
        this.id = id;
        this.material = material;
    }

    public static AssetMap<Integer, BlockType> getAssetMap() {
        return ASSET_MAP;
    }

    /** The index of the block type with that id, 0 (Empty) when there is none. */
    public static int indexOf(String id) {
        for (int index = 0; index < ALL.size(); index++) {
            if (ALL.get(index).id.equals(id)) {
                return index;
            }
        }
        return 0;
    }

    public BlockMaterial getMaterial() {
        return material;
    }
}
