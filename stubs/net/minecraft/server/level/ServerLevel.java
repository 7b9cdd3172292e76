// Stands in for Minecraft's ServerLevel: a level on the server, whose players are among its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    /**
     * Scans every entity for players, unlike Minecraft's ServerLevel, which keeps a separate
     * player list.
     */
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && predicate.test(player)) players.add(player);
        }
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }
}
