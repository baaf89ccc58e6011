// Stand-in for Minecraft's SimpleSoundInstance: a sound at a place, or a UI sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final SoundSource source;
    private final float volume, pitch;
    private final boolean relative;

    /**
     * The coordinates are dropped here, while Minecraft keeps the sound's position.
     */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        this(sound, source, volume, pitch, false);
    }

    private SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, boolean relative) {
        this.sound = sound;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, true);
    }

    @Override public ResourceLocation getLocation() { return sound.getLocation(); }
    public SoundSource getSource() { return source; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public boolean isRelative() { return relative; }
}
