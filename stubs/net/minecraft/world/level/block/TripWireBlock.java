// Stands in for Minecraft's TripWireBlock: string on the ground, attached once it runs between hooks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class TripWireBlock extends Block {
    public static final Property<Boolean> ATTACHED = new Property<>();

    public TripWireBlock() {
        super("block.minecraft.tripwire", false);
        registerDefaultState(defaultBlockState().setValue(ATTACHED, false));
    }
}
