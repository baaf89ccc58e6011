// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only six sounds are declared here, not every vanilla sound as in the game.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = sound("block.amethyst_block.resonate").value();
    public static final Holder<SoundEvent> TRIDENT_THUNDER = sound("item.trident.thunder");
    public static final SoundEvent BLAZE_SHOOT = sound("entity.blaze.shoot").value();
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate").value();
    public static final Holder<SoundEvent> SOUL_ESCAPE = sound("particle.soul_escape");
    public static final SoundEvent TOTEM_USE = sound("item.totem.use").value();

    private SoundEvents() {}

    private static Holder<SoundEvent> sound(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
