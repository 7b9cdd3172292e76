package com.example;

import static com.example.StringFarmExample.buildFarm;
import static com.example.StringFarmExample.buildTripwire;
import static com.example.StringFarmExample.countString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StringDuperTest {
    private static final Path CONFIG_FILE = Path.of("config", "stringduper.json");

    private ServerLevel level;
    private MinecraftServer server;

    @BeforeEach
    void startMod() throws IOException {
        // Each test starts from defaults: the new Stringduper() below writes the file afresh.
        Files.deleteIfExists(CONFIG_FILE);
        new Stringduper();
        newLevel();
    }

    private void newLevel() {
        level = new ServerLevel(Level.OVERWORLD);
        server = new MinecraftServer(level);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /**
     * Gives the tick on which string first appears, or -1 after most ticks.
     */
    private int ticksUntilString(int most) {
        for (int ticks = 1; ticks <= most; ticks++) {
            server.tickServer();
            if (countString(level) > 0) return ticks;
        }
        return -1;
    }

    /**
     * Captures logger output on System.err; the stream is restored even if run throws.
     */
    private static String log(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void startWritesDefaultConfigAndLogsBanner() throws IOException {
        // @BeforeEach already wrote the file; delete it so that this start must write it.
        Files.delete(CONFIG_FILE);
        String log = log(Stringduper::new);
        assertTrue(log.contains("StringDuper: string from tripwire farms"), log);
        assertTrue(log.contains("StringDuper Mod initialized!"), log);
        assertTrue(Files.readString(CONFIG_FILE).contains("\"spawnIntervalTicks\": 20"));
    }

    @Test
    void editedConfigFileIsWhatTheFarmFollows() throws IOException {
        // An empty or broken file falls back to the defaults
        for (String broken : new String[] {"", "{"}) {
            Files.writeString(CONFIG_FILE, broken);
            new Stringduper();
            assertEquals(20, ConfigManager.getConfig().spawnIntervalTicks);
        }
        // The other fields keep their defaults, or no farm would run
        Files.writeString(CONFIG_FILE, "{\"spawnIntervalTicks\": 40}");
        new Stringduper();
        buildFarm(level, new BlockPos(0, 64, 0));
        level.addFreshEntity(new ServerPlayer(2, 64, 8));
        // With an interval of 40, the first string appears between ticks 40 and 44.
        assertTrue(ticksUntilString(44) >= 40);
        assertEquals(4, countString(level));
    }

    @Test
    void completeFarmDropsOnceEveryIntervalUntilAHookBreaks() {
        BlockPos origin = new BlockPos(0, 64, 20);
        buildFarm(level, origin);
        level.addFreshEntity(new ServerPlayer(2, 64, 28));
        // With the default interval of 20, the first drop comes within 24 ticks.
        assertTrue(ticksUntilString(24) > 0);
        // Both hooks are tracked, yet the farm drops once
        assertEquals(2, countString(level));
        // Nothing new in the 19 ticks after a drop; the 20th tick brings 2 more.
        tick(19);
        assertEquals(2, countString(level));
        tick(1);
        assertEquals(4, countString(level));
        // Without the origin hook, two full intervals pass with no drop.
        level.setBlockAndUpdate(origin, Blocks.AIR.defaultBlockState());
        tick(40);
        assertEquals(4, countString(level));
    }

    @Test
    void farmWithoutPlayerWaterOrOpenTrapdoorDropsNothing() {
        BlockPos origin = new BlockPos(0, 64, 40);
        BlockPos water = origin.offset(2, 0, 1);
        BlockPos trapdoor = origin.offset(2, 0, -1);
        BlockState openTrapdoor = Blocks.OAK_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.OPEN, true);
        buildFarm(level, origin);
        // 30 ticks with no player, longer than the 20-tick interval.
        tick(30);
        level.addFreshEntity(new ServerPlayer(2, 64, 48));
        level.setBlockAndUpdate(water, Blocks.AIR.defaultBlockState());
        tick(30);
        level.setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(trapdoor, openTrapdoor.setValue(TrapDoorBlock.OPEN, false));
        tick(30);
        assertEquals(0, countString(level));
        level.setBlockAndUpdate(trapdoor, openTrapdoor);
        assertTrue(ticksUntilString(24) > 0);
    }

    // Where string lies after each running farm dropped once
    private Set<List<Double>> dropPlaces() {
        // 23 ticks covers one 20-tick interval; each farm drops at its own x/z, so the set size
        // counts running farms.
        tick(23);
        Set<List<Double>> places = new HashSet<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ItemEntity) places.add(List.of(entity.getX(), entity.getZ()));
        }
        return places;
    }

    private Set<List<Double>> dropPlacesOfTwoFarms() {
        // A fresh level, so earlier farms and items don't count.
        newLevel();
        buildFarm(level, new BlockPos(0, 64, 60));
        buildFarm(level, new BlockPos(0, 64, 70));
        // Player at z 65, between the farms at z 60 and 70.
        level.addFreshEntity(new ServerPlayer(2, 64, 65));
        return dropPlaces();
    }

    @Test
    void capsAndOverlapHoldFarmsBack() {
        StringDuperConfig config = ConfigManager.getConfig();
        assertEquals(2, dropPlacesOfTwoFarms().size());
        // Each cap at 1 lets one farm run; it is reset before the next check.
        config.maxActiveFarms = 1;
        assertEquals(1, dropPlacesOfTwoFarms().size());
        config.maxActiveFarms = 100;
        config.maxActiveFarmsPerWorld = 1;
        assertEquals(1, dropPlacesOfTwoFarms().size());
        config.maxActiveFarmsPerWorld = 50;
        config.maxActiveFarmsPerPlayer = 1;
        assertEquals(1, dropPlacesOfTwoFarms().size());

        // A second farm across the first shares a tripwire with it: only one of them runs
        newLevel();
        BlockPos origin = new BlockPos(0, 64, 90);
        buildFarm(level, origin);
        // Hooks at z 88 and 92 on x 1: this wire crosses the first farm's at (1, 64, 90).
        buildTripwire(level, origin.offset(1, 0, -2), Direction.SOUTH, 3);
        level.addFreshEntity(new ServerPlayer(2, 64, 98));
        config.maxActiveFarmsPerPlayer = -1;
        assertEquals(1, dropPlaces().size());
    }

    @Test
    void debugModeLogsWhyAFarmIsOffOncePerCooldown() {
        StringDuperConfig config = ConfigManager.getConfig();
        buildFarm(level, new BlockPos(0, 64, 110));
        config.debugMode = true;
        config.feedbackCooldownTicks = 100;
        String log = log(() -> tick(60));
        // Limit -1 keeps trailing empty parts, so a match at the very end still counts; 60 ticks
        // fit in one 100-tick cooldown.
        assertEquals(1, log.split("No nearby player", -1).length - 1, log);
        config.debugMode = false;
        // With debugMode off, nothing reaches System.err.
        assertEquals("", log(() -> tick(120)));
    }

    @Test
    void fluidIsKeptOffAnArmedTripwireOnly() {
        BlockPos origin = new BlockPos(0, 64, 130);
        buildFarm(level, origin);
        // origin+1 is wire of an armed farm, so fluid there is cancelled.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, origin.offset(1, 0, 0))));
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, origin.offset(2, 0, 1))));
        // A closed trapdoor disarms the farm; the same wire now takes fluid.
        level.setBlockAndUpdate(origin.offset(2, 0, -1), Blocks.OAK_TRAPDOOR.defaultBlockState());
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, origin.offset(1, 0, 0))));
    }
}
