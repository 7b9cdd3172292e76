// Stands in for Minecraft's TrapDoorBlock: an oak trapdoor, open or closed.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class TrapDoorBlock extends Block {
    public static final Property<Boolean> OPEN = new Property<>();

    public TrapDoorBlock() {
        super("block.minecraft.oak_trapdoor", false);
        registerDefaultState(defaultBlockState().setValue(OPEN, false));
    }
}
