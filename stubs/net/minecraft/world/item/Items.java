// Stands in for Minecraft's Items: the item kinds that the mod uses.
package net.minecraft.world.item;

public class Items {
    public static final Item STRING = new Item();
}
