// Stand-in for Minecraft's Holder: a reference to a registry entry, equal to any holder of the same key.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceLocation location) {
        return unwrapKey().map(key -> key.location().equals(location)).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        // A direct holder here is a keyless Reference that is equal only to itself, while
        // Minecraft's direct holder is a record that compares by value.
        return new Reference<>(null, value);
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            return key != null && o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
        }
        @Override public int hashCode() { return key == null ? System.identityHashCode(this) : key.hashCode(); }
        @Override public String toString() { return key == null ? "Direct{" + value + "}" : "Reference{" + key.location() + "}"; }
    }

    static boolean sameKey(Holder<?> a, Object b) {
        return b instanceof Holder<?> h && Objects.equals(a.unwrapKey().orElse(null), h.unwrapKey().orElse(null));
    }
}
