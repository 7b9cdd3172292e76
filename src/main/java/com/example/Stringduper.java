/*
 * Forge mod entry point: its constructor loads the configuration, prints a banner, and registers
 * the event handler class's static subscribers on Forge's event bus, so tick, block-placement and
 * fluid events reach it.
 */
package com.example;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("stringduper")
public class Stringduper {
    public static final String MOD_ID = "stringduper";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public Stringduper() {
        // Load configuration
        ConfigManager.load();

        // Print the startup banner
        StringDuperBanner.printBanner();

        // Hook the handler onto Forge's events
        MinecraftForge.EVENT_BUS.register(StringDuperEventHandler.class);

        LOGGER.info("StringDuper Mod initialized!");
    }
}
