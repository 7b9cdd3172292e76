/*
 * Tracks tripwire hooks that were placed, and at the end of every server tick it pairs each hook
 * with an opposite-facing hook along its facing. It checks the attached tripwire between the two
 * hooks, and when everything needed is present it spawns string items at a chain block that
 * touches water. Spawning needs a powered lever whose support sits on an open trapdoor, a player
 * within range, and room under the global, per-world and per-player caps. Structure results are
 * cached per chain id and rebuilt only on validation ticks, and every map here is static state
 * shared by all dimensions. Hooks are only scanned after registerIfHook has recorded them.
 */
package com.example;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public class StringDuperEventHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The chain may hold at most 42 tripwire blocks, so scanForOppositeHook probes 43 positions;
     * that way it can reach a hook sitting just past a full-length chain.
     */
    private static final int MAX_CHAIN_LENGTH = 42;
    /**
     * A full structural rebuild happens only on ticks where globalTick is divisible by 4.
     */
    private static final int VALIDATION_INTERVAL_TICKS = 4;
    /**
     * A cached structure result is reused while fewer than 20 ticks have passed since it was
     * validated.
     */
    private static final int STRUCTURAL_CACHE_TTL = 20;
    private static final double PLAYER_PROXIMITY_RADIUS = 64.0;

    /**
     * The box is inclusive on both ends, so intersects counts boxes that share only a face or an
     * edge as overlapping.
     */
    public static class BoundingBox {
        public final int minX, minY, minZ, maxX, maxY, maxZ;
        public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
        public boolean intersects(BoundingBox other) {
            return this.minX <= other.maxX && this.maxX >= other.minX &&
                   this.minY <= other.maxY && this.maxY >= other.minY &&
                   this.minZ <= other.maxZ && this.maxZ >= other.minZ;
        }
    }

    /**
     * The box spans only the two hooks, but the chain runs straight between them along one axis,
     * so the chain is inside it too.
     */
    private static class FarmStructure {
        final String chainId;
        final List<BlockPos> chainBlocks;
        final Direction chainDir;
        final BlockPos hook1, hook2;
        final BoundingBox boundingBox;

        FarmStructure(String chainId, List<BlockPos> chainBlocks, Direction chainDir,
                     BlockPos hook1, BlockPos hook2) {
            this.chainId = chainId;
            this.chainBlocks = chainBlocks;
            this.chainDir = chainDir;
            this.hook1 = hook1;
            this.hook2 = hook2;

            int minX = Math.min(hook1.getX(), hook2.getX());
            int maxX = Math.max(hook1.getX(), hook2.getX());
            int minY = Math.min(hook1.getY(), hook2.getY());
            int maxY = Math.max(hook1.getY(), hook2.getY());
            int minZ = Math.min(hook1.getZ(), hook2.getZ());
            int maxZ = Math.max(hook1.getZ(), hook2.getZ());
            this.boundingBox = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    /**
     * farm is null whenever structureValid is false, because buildFarmStructure returned null.
     */
    private static class CachedFarm {
        final FarmStructure farm;
        final boolean structureValid;
        final int validatedAtTick;

        CachedFarm(FarmStructure farm, boolean structureValid, int tick) {
            this.farm = farm;
            this.structureValid = structureValid;
            this.validatedAtTick = tick;
        }
    }

    /**
     * Positions are stored as packed longs from BlockPos.asLong; the tick loop removes any entry
     * whose block is no longer a tripwire hook.
     */
    private static final Map<ResourceKey<Level>, Set<Long>> hooksByDimension = new HashMap<>();
    private static final Map<String, CachedFarm> farmCache = new HashMap<>();
    private static final Map<String, Integer> spawnCounters = new HashMap<>();
    /**
     * A cached opposite hook is only trusted after the tick loop re-reads the block and finds an
     * opposite-facing hook still there.
     */
    private static final Map<BlockPos, BlockPos> hookToOppositeCache = new HashMap<>();
    /**
     * Holds the tick of the last failure report for each chain id, which reportFailure uses to
     * throttle its log output.
     */
    private static final Map<String, Integer> lastReportTick = new HashMap<>();
    /**
     * Advanced once per server tick end; all TTLs, validation ticks and report cooldowns are
     * measured against it.
     */
    private static int globalTick = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the farm logic runs once per tick, after the world has
        // updated.
        if (event.phase == TickEvent.Phase.END) onServerTickPost(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // This is how hooks get into hooksByDimension; a hook that was not placed by an entity is
        // never scanned.
        registerIfHook((Level) event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        // A true result cancels the fluid placement and leaves the attached tripwire in place.
        if (onFluidPlaceBlock((Level) event.getLevel(), event.getPos(), event.getOriginalState())) event.setCanceled(true);
    }

    /**
     * Walks each registered hook in each dimension and runs a fixed series of gates: find the
     * opposite hook, check the structure, check overlap, find the wet block, check the lever, look
     * for a nearby player, check the caps. A hook that passes every gate counts as active and
     * advances its spawn counter. At the end, state for chains that were not active is pruned.
     */
    public static void onServerTickPost(MinecraftServer server) {
        if (server == null) return;

        globalTick++;
        StringDuperConfig config = ConfigManager.getConfig();

        // Example: ticks 8 and 12 do a full validation, while ticks 9 to 11 can only use cached
        // results.
        boolean doFullValidation = (globalTick % VALIDATION_INTERVAL_TICKS == 0);
        List<FarmStructure> activeFarms = new ArrayList<>();

        // These counters are rebuilt every tick, so the caps limit how many farms become active
        // within a single tick.
        Map<UUID, Integer> activeFarmsPerPlayer = new HashMap<>();
        Map<ResourceKey<Level>, Integer> activeFarmsPerWorld = new HashMap<>();
        int totalActiveFarms = 0;

        for (ServerLevel serverLevel : server.getAllLevels()) {
            Set<Long> tripwireHooksInDimension = hooksByDimension.get(serverLevel.dimension());
            if (tripwireHooksInDimension == null || tripwireHooksInDimension.isEmpty()) {
                continue;
            }

            Iterator<Long> it = tripwireHooksInDimension.iterator();
            while (it.hasNext()) {
                long hookPos = it.next();
                BlockPos pos = BlockPos.of(hookPos);

                // Dead hooks are removed through the iterator so the set can shrink while it is
                // being walked; their cached partner is removed as well.
                if (!serverLevel.getBlockState(pos).is(Blocks.TRIPWIRE_HOOK)) {
                    it.remove();
                    hookToOppositeCache.remove(pos);
                    continue;
                }

                BlockState hookState = serverLevel.getBlockState(pos);
                Direction facing = hookState.getValue(TripWireHookBlock.FACING);
                if (facing == null) continue;

                // The cached partner is used only if it is still a hook facing the opposite way;
                // otherwise a fresh scan runs and the cache is updated or cleared.
                BlockPos oppositeHookPos = hookToOppositeCache.get(pos);
                boolean cachedOppositeValid = false;
                if (oppositeHookPos != null) {
                    BlockState oppositeState = serverLevel.getBlockState(oppositeHookPos);
                    if (oppositeState.is(Blocks.TRIPWIRE_HOOK)) {
                        Direction oppositeFacing = oppositeState.getValue(TripWireHookBlock.FACING);
                        if (oppositeFacing == facing.getOpposite()) {
                            cachedOppositeValid = true;
                        }
                    }
                }

                if (!cachedOppositeValid) {
                    oppositeHookPos = scanForOppositeHook(serverLevel, pos, facing);
                    if (oppositeHookPos != null) {
                        hookToOppositeCache.put(pos, oppositeHookPos);
                    } else {
                        hookToOppositeCache.remove(pos);
                    }
                }

                if (oppositeHookPos == null) continue;

                // The id is built from min and max corners, so both hooks of a pair give the same
                // id. The pair is then met twice per tick, and its second visit matches on chainId
                // in the overlap loop and is suppressed.
                String chainId = generateChainId(pos, oppositeHookPos);
                FarmStructure farm = null;
                boolean structureOk = false;

                CachedFarm cached = farmCache.get(chainId);
                // Example: a chain validated at tick 8 is reused through tick 27, since
                // 27-8=19<20. At tick 28 the cache expires, and because 28 is divisible by 4 it is
                // rebuilt right away.
                if (cached != null && (globalTick - cached.validatedAtTick) < STRUCTURAL_CACHE_TTL) {
                    structureOk = cached.structureValid;
                    farm = cached.farm;
                } else if (doFullValidation) {
                    farm = buildFarmStructure(serverLevel, pos, hookState, facing, oppositeHookPos, chainId);
                    structureOk = (farm != null);
                    farmCache.put(chainId, new CachedFarm(farm, structureOk, globalTick));
                } else {
                    // If the cache has expired on a non-validation tick, the hook is skipped
                    // entirely, so it is not active this tick.
                    continue;
                }

                if (!structureOk || farm == null) continue;

                boolean collides = false;
                // A farm is only compared with farms already activated this tick, so whichever one
                // comes first in iteration order wins an overlap.
                for (FarmStructure active : activeFarms) {
                    if (active.chainId.equals(farm.chainId)) {
                        collides = true;
                        break;
                    }
                    if (farm.boundingBox.intersects(active.boundingBox)) {
                        collides = true;
                        break;
                    }
                }

                if (collides) {
                    if (config.debugMode) {
                        LOGGER.info("[StringDuper] Farm temporarily suppressed due to overlap (Chain ID: {}) at {}", chainId, pos.toShortString());
                    }
                    continue;
                }

                // The first chain block with water or a water cauldron on any of its six sides
                // becomes the point used for the lever search, the player distance and the spawn
                // position.
                BlockPos wetChainBlock = findWetChainBlock(serverLevel, farm);
                if (wetChainBlock == null) {
                    reportFailure(chainId, "No adjacent water or water cauldron found", serverLevel, pos);
                    continue;
                }

                // The lever search covers a 7x5x7 box centred on the wet block.
                if (!isLeverPowered(serverLevel, wetChainBlock, 3, 2)) {
                    reportFailure(chainId, "Required lever/trapdoor trigger is unpowered or missing", serverLevel, pos);
                    continue;
                }

                List<ServerPlayer> nearbyPlayers = getNearbyPlayers(serverLevel, wetChainBlock, PLAYER_PROXIMITY_RADIUS);
                if (nearbyPlayers.isEmpty()) {
                    reportFailure(chainId, "No nearby player within " + PLAYER_PROXIMITY_RADIUS + " blocks", serverLevel, pos);
                    continue;
                }

                // Only the closest player is charged against the per-player cap.
                ServerPlayer closestPlayer = null;
                double minDistanceSq = Double.MAX_VALUE;
                for (ServerPlayer player : nearbyPlayers) {
                    double dSq = player.distanceToSqr(wetChainBlock.getX() + 0.5, wetChainBlock.getY() + 0.5, wetChainBlock.getZ() + 0.5);
                    if (dSq < minDistanceSq) {
                        minDistanceSq = dSq;
                        closestPlayer = player;
                    }
                }

                // --- CHECK ALL ACTIVE FARM CAPS BEFORE ACTIVATING ---
                if (totalActiveFarms >= config.maxActiveFarms) {
                    // A farm rejected by any cap is left out of activeFarms, so the pruning after
                    // the loop clears its spawn counter and cached structure.
                    reportFailure(chainId, "Global active farm cap reached (" + config.maxActiveFarms + ")", serverLevel, pos);
                    continue;
                }

                // Caps are checked in order: global, then per world, then per player; the first
                // one reached rejects the farm.
                int worldFarms = activeFarmsPerWorld.getOrDefault(serverLevel.dimension(), 0);
                if (worldFarms >= config.maxActiveFarmsPerWorld) {
                    reportFailure(chainId, "World active farm cap reached (" + config.maxActiveFarmsPerWorld + ")", serverLevel, pos);
                    continue;
                }

                // A per-player cap of -1 turns off the per-player limit.
                if (closestPlayer != null && config.maxActiveFarmsPerPlayer != -1) {
                    UUID playerId = closestPlayer.getUUID();
                    int playerFarms = activeFarmsPerPlayer.getOrDefault(playerId, 0);
                    if (playerFarms >= config.maxActiveFarmsPerPlayer) {
                        reportFailure(chainId, "Player active farm cap reached (" + config.maxActiveFarmsPerPlayer + ")", serverLevel, pos);
                        continue;
                    }
                }

                // --- SUCCESSFULLY ACTIVATED ! ---
                totalActiveFarms++;
                activeFarmsPerWorld.put(serverLevel.dimension(), worldFarms + 1);
                if (closestPlayer != null) {
                    UUID playerId = closestPlayer.getUUID();
                    activeFarmsPerPlayer.put(playerId, activeFarmsPerPlayer.getOrDefault(playerId, 0) + 1);
                }

                // Being in activeFarms is what keeps this chain's cache and spawn counter from
                // being pruned at the end of the tick.
                activeFarms.add(farm);

                // The counter only climbs on ticks when the farm is active; one inactive tick
                // prunes it back to zero.
                int ticks = spawnCounters.getOrDefault(chainId, 0) + 1;
                if (ticks >= config.spawnIntervalTicks) {
                    spawnCounters.put(chainId, 0);
                    // Example: an interval of 20 spawns round(2.0)=2 strings every 20 active
                    // ticks. Any interval below 5 rounds to 0, and nothing spawns.
                    int amount = (int) Math.round(config.spawnIntervalTicks * 0.1);
                    if (amount > 0) {
                        spawnString(serverLevel, wetChainBlock, farm.chainDir, amount);
                    }
                } else {
                    spawnCounters.put(chainId, ticks);
                }
            }
        }

        Set<String> activeChainIds = new HashSet<>();
        for (FarmStructure active : activeFarms) {
            activeChainIds.add(active.chainId);
        }
        // Pruning means a farm that drops out for even one tick loses its progress, and it must
        // wait for a validation tick to be rebuilt.
        spawnCounters.keySet().retainAll(activeChainIds);
        farmCache.keySet().retainAll(activeChainIds);
    }

    /**
     * Returns null when there is no complete attached tripwire chain between the hooks; a null
     * result is cached as an invalid structure.
     */
    private static FarmStructure buildFarmStructure(Level level, BlockPos hook1Pos, BlockState hook1State,
                                                    Direction facing, BlockPos hook2Pos, String chainId) {
        List<BlockPos> chainBlocks = findTripwireChain(level, hook1Pos, hook2Pos, facing);
        if (chainBlocks == null || chainBlocks.isEmpty()) return null;
        return new FarmStructure(chainId, chainBlocks, facing, hook1Pos, hook2Pos);
    }

    /**
     * Stops at the first hook it meets and returns that hook only if it faces back toward the
     * start. A solid block that is not tripwire ends the search, while non-solid blocks are passed
     * over.
     */
    private static BlockPos scanForOppositeHook(Level level, BlockPos start, Direction direction) {
        for (int i = 1; i <= MAX_CHAIN_LENGTH + 1; i++) {
            BlockPos checkPos = start.relative(direction, i);
            BlockState state = level.getBlockState(checkPos);
            if (state.is(Blocks.TRIPWIRE_HOOK)) {
                Direction hookFacing = state.getValue(TripWireHookBlock.FACING);
                if (hookFacing == direction.getOpposite()) {
                    return checkPos;
                }
                return null;
            }
            if (state.isSolid() && !state.is(Blocks.TRIPWIRE)) {
                return null;
            }
        }
        return null;
    }

    /**
     * Every block strictly between the hooks must be tripwire with ATTACHED set. The result is
     * null once more than 42 blocks are collected, or when the hooks are adjacent and the chain is
     * empty.
     */
    private static List<BlockPos> findTripwireChain(Level level, BlockPos hook1Pos, BlockPos hook2Pos, Direction expectedFacing) {
        List<BlockPos> chainBlocks = new ArrayList<>();
        BlockPos current = hook1Pos.relative(expectedFacing, 1);
        while (!current.equals(hook2Pos)) {
            BlockState state = level.getBlockState(current);
            if (!state.is(Blocks.TRIPWIRE) || !state.getValue(TripWireBlock.ATTACHED)) {
                return null;
            }
            chainBlocks.add(current.immutable());
            current = current.relative(expectedFacing, 1);
            if (chainBlocks.size() > MAX_CHAIN_LENGTH) return null;
        }
        return chainBlocks.isEmpty() ? null : chainBlocks;
    }

    private static BlockPos findWetChainBlock(Level level, FarmStructure farm) {
        for (BlockPos chainPos : farm.chainBlocks) {
            for (Direction dir : Direction.values()) {
                BlockState adj = level.getBlockState(chainPos.relative(dir));
                if (adj.is(Blocks.WATER) || adj.is(Blocks.WATER_CAULDRON)) {
                    return chainPos;
                }
            }
        }
        return null;
    }

    /**
     * Distances are measured to the block centre and compared squared; a radius of 64 becomes
     * 4096.
     */
    private static List<ServerPlayer> getNearbyPlayers(ServerLevel level, BlockPos pos, double radius) {
        double radiusSq = radius * radius;
        return level.getPlayers(player -> player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= radiusSq);
    }

    /**
     * For each powered lever in the box, the block opposite its FACING is treated as its support.
     * The method succeeds when the block directly below that support is an open trapdoor. Any
     * block whose description id contains "trapdoor" counts, so every trapdoor variant matches.
     */
    private static boolean isLeverPowered(Level level, BlockPos center, int xzRadius, int yRadius) {
        for (int x = -xzRadius; x <= xzRadius; x++) {
            for (int y = -yRadius; y <= yRadius; y++) {
                for (int z = -xzRadius; z <= xzRadius; z++) {
                    BlockPos leverPos = center.offset(x, y, z);
                    BlockState leverState = level.getBlockState(leverPos);
                    if (!leverState.is(Blocks.LEVER)) continue;
                    if (!leverState.getValue(LeverBlock.POWERED)) continue;
                    if (!leverState.hasProperty(LeverBlock.FACING)) continue;

                    Direction attachDir = leverState.getValue(LeverBlock.FACING).getOpposite();
                    BlockPos attachedPos = leverPos.relative(attachDir);
                    BlockPos belowAttached = attachedPos.below();
                    BlockState belowState = level.getBlockState(belowAttached);

                    if (belowState.getBlock().getDescriptionId().contains("trapdoor")) {
                        if (belowState.hasProperty(TrapDoorBlock.OPEN) && belowState.getValue(TrapDoorBlock.OPEN)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The whole amount is spawned as one stack in a single item entity at the centre of the wet
     * block.
     */
    private static void spawnString(Level level, BlockPos pos, Direction chainDir, int amount) {
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.5;
        double cz = pos.getZ() + 0.5;
        if (ConfigManager.getConfig().debugMode) {
            LOGGER.info("[StringDuper] Spawning {} string items for wet block at {}", amount, pos);
        }
        ItemEntity item = new ItemEntity(level, cx, cy, cz, new ItemStack(Items.STRING, amount));
        // The default pickup delay stops the item from being collected in the same instant it
        // appears.
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    /**
     * The position is recorded only if a hook is actually there at call time; repeated calls for
     * the same position collapse in the set.
     */
    public static void registerIfHook(Level level, BlockPos pos) {
        if (level.getBlockState(pos).is(Blocks.TRIPWIRE_HOOK)) {
            hooksByDimension.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(pos.asLong());
        }
    }

    /**
     * Returns true, which means cancel, only for an attached tripwire that has a qualifying lever
     * and trapdoor within the 7x5x7 box around it.
     */
    public static boolean onFluidPlaceBlock(Level level, BlockPos pos, BlockState current) {
        if (!current.is(Blocks.TRIPWIRE)) return false;
        if (!current.getValue(TripWireBlock.ATTACHED)) return false;
        if (isLeverPowered(level, pos, 3, 2)) {
            return true;
        }
        return false;
    }

    private static void reportFailure(String chainId, String reason, Level level, BlockPos pos) {
        reportFailure(chainId, reason, level, pos, false);
    }

    /**
     * The default of minus the cooldown lets the first report for a chain through at any tick of
     * zero or more. Example with a cooldown of 100: after a report at tick 50, the next one can
     * come no earlier than tick 150. The timestamp advances even when debug logging is off.
     */
    private static void reportFailure(String chainId, String reason, Level level, BlockPos pos, boolean debugOnly) {
        StringDuperConfig config = ConfigManager.getConfig();
        int last = lastReportTick.getOrDefault(chainId, -config.feedbackCooldownTicks);
        if (globalTick - last >= config.feedbackCooldownTicks) {
            lastReportTick.put(chainId, globalTick);
            if (config.debugMode) {
                LOGGER.info("[StringDuper] Farm disabled at {} (Chain ID: {}): {}", pos.toShortString(), chainId, reason);
            }
        }
    }

    /**
     * Example: hooks at (5,64,0) and (0,64,0) give "0_64_0_5_64_0", whichever hook comes first.
     */
    private static String generateChainId(BlockPos hook1Pos, BlockPos hook2Pos) {
        int minX = Math.min(hook1Pos.getX(), hook2Pos.getX());
        int maxX = Math.max(hook1Pos.getX(), hook2Pos.getX());
        int minY = Math.min(hook1Pos.getY(), hook2Pos.getY());
        int maxY = Math.max(hook1Pos.getY(), hook2Pos.getY());
        int minZ = Math.min(hook1Pos.getZ(), hook2Pos.getZ());
        int maxZ = Math.max(hook1Pos.getZ(), hook2Pos.getZ());
        return minX + "_" + minY + "_" + minZ + "_" + maxX + "_" + maxY + "_" + maxZ;
    }
}
