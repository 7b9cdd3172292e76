// Stands in for Forge's BlockEvent: something that happens to the block at a position in a level.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    public BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * Carries only level and position, unlike Forge's event, which also gives the placing entity,
     * the placed block and the block placed against.
     */
    public static class EntityPlaceEvent extends BlockEvent {
        public EntityPlaceEvent(Level level, BlockPos pos) {
            super(level, pos);
        }
    }

    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockState originalState;

        public FluidPlaceBlockEvent(Level level, BlockPos pos) {
            super(level, pos);
            this.originalState = level.getBlockState(pos);
        }

        public BlockState getOriginalState() {
            return originalState;
        }
    }
}
