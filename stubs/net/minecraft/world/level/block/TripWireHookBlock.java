// Stands in for Minecraft's TripWireHookBlock: a hook on a wall, facing where its tripwire runs.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class TripWireHookBlock extends Block {
    public static final Property<Direction> FACING = new Property<>();

    public TripWireHookBlock() {
        super("block.minecraft.tripwire_hook", false);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }
}
