// Stands in for Forge's MinecraftForge: the event bus on which the game's events are posted.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
}
