// Stands in for Minecraft's Blocks: the block kinds that the mod and a string farm use.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("block.minecraft.air", false);
    public static final Block STONE = new Block("block.minecraft.stone", true);
    public static final Block WATER = new Block("block.minecraft.water", false);
    public static final Block WATER_CAULDRON = new Block("block.minecraft.water_cauldron", true);
    public static final Block TRIPWIRE = new TripWireBlock();
    public static final Block TRIPWIRE_HOOK = new TripWireHookBlock();
    public static final Block LEVER = new LeverBlock();
    public static final Block OAK_TRAPDOOR = new TrapDoorBlock();
}
