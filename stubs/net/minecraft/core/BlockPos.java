// Stands in for Minecraft's BlockPos: a block position, equal by value, packed into a long and back.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.stepX * distance, direction.stepY * distance, direction.stepZ * distance);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos immutable() {
        return this;
    }

    // 26 bits of x, 12 of y, 26 of z
    public long asLong() {
        // Minecraft orders these differently: y lowest, then z, x highest.
        return (long) x << 38 | (y & 0xFFFL) << 26 | (z & 0x3FFFFFFL);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 26 >> 52), (int) (packed << 38 >> 38));
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }
}
