// Stands in for Minecraft's Entity: something at a position, with its own UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final double x, y, z;

    public Entity(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
    }

    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getZ() { return z; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
