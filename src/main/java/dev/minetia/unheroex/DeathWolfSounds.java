/*
 * Registers the warning and appearance sound events under the unheroex namespace through a
 * NeoForge deferred register. The holders resolve only after SOUNDS is attached to the mod event
 * bus and registration has run.
 */
package dev.minetia.unheroex;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DeathWolfSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "unheroex");

    public static final DeferredHolder<SoundEvent, SoundEvent> WARNING =
            register("death_warning");

    public static final DeferredHolder<SoundEvent, SoundEvent> APPEARANCE =
            register("death_appearance");

    private DeathWolfSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> register(String id) {
        // Each id is reused as the sound's location. A variable-range event's hearing distance
        // depends on the volume it is played at.
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("unheroex", id)
        ));
    }
}
