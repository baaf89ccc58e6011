// Stand-in for NeoForge's RegisterClientExtensionsEvent: pairs effects with their client extensions.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private static final Map<MobEffect, IClientMobEffectExtensions> EFFECTS = new HashMap<>();

    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... effects) {
        // Registering an effect a second time silently overwrites it here, whereas NeoForge
        // rejects duplicate registrations.
        for (MobEffect effect : effects) EFFECTS.put(effect, extensions);
    }

    public static IClientMobEffectExtensions of(MobEffect effect) { return EFFECTS.getOrDefault(effect, IClientMobEffectExtensions.DEFAULT); }
}
