// Stand-in for NeoForge's DeferredHolder: a registry entry that resolves once its registry event has fired.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder<R> bound;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    void bind(Holder<R> holder) { bound = holder; }

    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }

    @Override
    @SuppressWarnings("unchecked")
    public T get() { return (T) value(); }

    @Override
    public R value() {
        // NeoForge's DeferredHolder looks its value up in the registry on access; this stub
        // resolves only once bind is called.
        if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key.location());
        return bound.value();
    }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    @Override public boolean equals(Object o) { return this == o || Holder.sameKey(this, o); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
