// Stand-in for Minecraft's Registry: named entries of one kind, filled by the registry events.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> names = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) { this.key = key; }

    public ResourceKey<Registry<T>> key() { return key; }

    public Holder.Reference<T> register(ResourceLocation name, T value) {
        if (entries.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + key.location());
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, name), value);
        entries.put(name, holder);
        names.put(value, name);
        return holder;
    }

    public T get(ResourceLocation name) { Holder.Reference<T> h = entries.get(name); return h == null ? null : h.value(); }
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation name) { return Optional.ofNullable(entries.get(name)); }
    /**
     * An unregistered value gives null here for every registry; in Minecraft the defaulted item
     * and entity type registries return their default key instead.
     */
    public ResourceLocation getKey(T value) { return names.get(value); }
    public boolean containsKey(ResourceLocation name) { return entries.containsKey(name); }
    public Map<ResourceLocation, Holder.Reference<T>> entries() { return entries; }
}
