// The start: does the host's part, as Forge's loader and the server would, around one string farm.
package com.example;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class StringFarmExample {
    public static void main(String[] args) {
        // Forge's loader constructs the @Mod class
        new Stringduper();

        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        MinecraftServer server = new MinecraftServer(level);
        buildFarm(level, new BlockPos(0, 64, 0));
        level.addFreshEntity(new ServerPlayer(2.5, 64, 8.5));

        for (int tick = 0; tick < 100; tick++) {
            server.tickServer();
        }
        System.out.println("String lying in the level after 100 ticks: " + countString(level));
    }

    // Hooks at origin and 4 blocks east, water beside the middle wire, and a powered lever
    // on a stone block that stands on an open trapdoor
    public static void buildFarm(ServerLevel level, BlockPos origin) {
        buildTripwire(level, origin, Direction.EAST, 3);
        level.setBlockAndUpdate(origin.offset(2, 0, 1), Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(origin.offset(2, 0, -1), Blocks.OAK_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.OPEN, true));
        level.setBlockAndUpdate(origin.offset(2, 1, -1), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(origin.offset(2, 1, -2), Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACING, Direction.NORTH).setValue(LeverBlock.POWERED, true));
    }

    // Two hooks facing each other with attached tripwire between; each hook is placed through Forge's event
    public static void buildTripwire(ServerLevel level, BlockPos hook, Direction facing, int length) {
        BlockPos otherHook = hook.relative(facing, length + 1);
        for (int i = 1; i <= length; i++) {
            level.setBlockAndUpdate(hook.relative(facing, i), Blocks.TRIPWIRE.defaultBlockState().setValue(TripWireBlock.ATTACHED, true));
        }
        level.setBlockAndUpdate(hook, Blocks.TRIPWIRE_HOOK.defaultBlockState().setValue(TripWireHookBlock.FACING, facing));
        level.setBlockAndUpdate(otherHook, Blocks.TRIPWIRE_HOOK.defaultBlockState().setValue(TripWireHookBlock.FACING, facing.getOpposite()));
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, hook));
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, otherHook));
    }

    public static int countString(ServerLevel level) {
        int count = 0;
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ItemEntity item && item.getItem().is(Items.STRING)) count += item.getItem().getCount();
        }
        return count;
    }
}
