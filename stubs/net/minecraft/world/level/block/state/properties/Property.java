// Stands in for Minecraft's block state Property: the key of one value that a BlockState holds.
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
}
