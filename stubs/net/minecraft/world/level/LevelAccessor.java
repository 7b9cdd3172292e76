// Stands in for Minecraft's LevelAccessor: what Forge's block events hand out as their level.
package net.minecraft.world.level;

public interface LevelAccessor {
}
