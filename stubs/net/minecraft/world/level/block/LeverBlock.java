// Stands in for Minecraft's LeverBlock: a lever facing away from the block it is fixed on, powered or not.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class LeverBlock extends Block {
    /**
     * No FACE property, unlike Minecraft.
     */
    public static final Property<Direction> FACING = new Property<>();
    public static final Property<Boolean> POWERED = new Property<>();

    public LeverBlock() {
        super("block.minecraft.lever", false);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }
}
