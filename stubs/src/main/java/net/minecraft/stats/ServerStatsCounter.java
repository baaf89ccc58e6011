// Stand-in for Minecraft's ServerStatsCounter: a player's statistics, kept in the player's save file.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServerStatsCounter {
    private final Map<String, Integer> values = new LinkedHashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat.getName(), 0); }
    public void setValue(Stat<?> stat, int value) { values.put(stat.getName(), value); }
    public void increment(Stat<?> stat, int amount) { setValue(stat, getValue(stat) + amount); }
    public Map<String, Integer> values() { return values; }
}
