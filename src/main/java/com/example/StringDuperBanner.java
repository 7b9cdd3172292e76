/*
 * Logs a three-line banner at info level through Stringduper's LOGGER, naming the mod and its
 * tripwire-farm purpose.
 */
package com.example;

public class StringDuperBanner {
    public static void printBanner() {
        Stringduper.LOGGER.info("=======================================");
        Stringduper.LOGGER.info(" StringDuper: string from tripwire farms");
        Stringduper.LOGGER.info("=======================================");
    }
}
