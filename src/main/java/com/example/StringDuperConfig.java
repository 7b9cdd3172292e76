/*
 * Holds mutable defaults for debug output, farm caps in total, per world and per player, and two
 * tick intervals.
 */
package com.example;

public class StringDuperConfig {
    public boolean debugMode = false;
    public int maxActiveFarms = 100;
    public int maxActiveFarmsPerWorld = 50;
    public int maxActiveFarmsPerPlayer = -1; // -1 means no cap
    public int spawnIntervalTicks = 20;
    public int feedbackCooldownTicks = 200;
}
