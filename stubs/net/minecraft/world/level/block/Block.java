// Stands in for Minecraft's Block: a kind of block, with its description id, whether it is solid, and its default state.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String descriptionId;
    private final boolean solid;
    private BlockState defaultState = new BlockState(this, Map.of());

    public Block(String descriptionId, boolean solid) {
        this.descriptionId = descriptionId;
        this.solid = solid;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public boolean isSolid() {
        return solid;
    }
}
