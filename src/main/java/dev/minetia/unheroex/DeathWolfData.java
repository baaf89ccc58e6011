/*
 * Persists per-player Death Wolf progress in the overworld's saved data, keyed by UUID. get loads
 * or creates the shared instance. put marks it dirty only when a value changes, and save and load
 * round-trip each record as a compound under "players", with a format version stored at the root.
 */
package dev.minetia.unheroex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Sparse persistent Death Wolf progression. */
public final class DeathWolfData extends SavedData {
    /**
     * Holds only players that have been recorded. Lookups for anyone else return null.
     */
    private final Map<UUID, DeathWolfProgress> players = new HashMap<>();

    public static DeathWolfData get(MinecraftServer server) {
        // Stored in the overworld's data storage, so every dimension shares one instance under
        // this name.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DeathWolfData::new, DeathWolfData::load), "unheroex_death_wolf");
    }

    public DeathWolfProgress progress(UUID player) {
        return players.get(player);
    }

    public void put(UUID player, DeathWolfProgress progress) {
        // put returns the previous value, so a first entry compares against null and is marked
        // dirty. Storing an equal record leaves the data clean. progress must not be null, since
        // equals is called on it.
        if (!progress.equals(this.players.put(player, progress))) {
            setDirty();
        }
    }

    private static DeathWolfData load(CompoundTag tag, HolderLookup.Provider lookup) {
        DeathWolfData data = new DeathWolfData();
        CompoundTag entries = tag.getCompound("players");
        for (String key : entries.getAllKeys()) {
            // A key that is not a valid UUID makes fromString throw IllegalArgumentException. That
            // entry is skipped and the rest still load.
            try {
                CompoundTag entry = entries.getCompound(key);
                // The format version is read from the root tag, not the entry, and passed to
                // DeathWolfProgress.load with every record.
                data.players.put(UUID.fromString(key), DeathWolfProgress.load(
                        tag.getInt("dataVersion"), entry.getBoolean("enabled"), entry.getInt("count"),
                        entry.getInt("observedUses"), entry.getBoolean("appeared")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Data saved under an older version is marked dirty, so the next save rewrites it with the
        // current DATA_VERSION.
        if (tag.getInt("dataVersion") < DeathWolfProgress.DATA_VERSION) data.setDirty();
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag entries = new CompoundTag();
        this.players.forEach((id, progress) -> {
            CompoundTag entry = new CompoundTag();
            entry.putBoolean("enabled", progress.enabled());
            entry.putInt("count", progress.count());
            entry.putInt("observedUses", progress.observedUses());
            entry.putBoolean("appeared", progress.appeared());
            entries.put(id.toString(), entry);
        });
        tag.put("players", entries);
        tag.putInt("dataVersion", DeathWolfProgress.DATA_VERSION);
        return tag;
    }
}
