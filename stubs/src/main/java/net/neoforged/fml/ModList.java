// Stand-in for FML's ModList: which mods are loaded (the mod itself and those named with --mods).
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Ids here count as loaded without any container, unlike FML's list of discovered mods.
     */
    private final Set<String> loaded = new TreeSet<>(Set.of("minecraft", "neoforge"));
    private final Map<String, ModContainer> containers = new HashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    public Optional<ModContainer> getModContainerById(String modId) { return Optional.ofNullable(containers.get(modId)); }
    public Set<String> loadedIds() { return loaded; }

    public void markLoaded(String modId) { loaded.add(modId); }

    public void add(ModContainer container) {
        containers.put(container.getModId(), container);
        loaded.add(container.getModId());
    }
}
