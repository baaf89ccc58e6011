// Stand-in for Minecraft's ClientLevel: the client's copy of the player's dimension, with particles and sounds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private long gameTime;

    public ClientLevel(ResourceKey<Level> dimension, long gameTime) {
        super(dimension, true);
        this.gameTime = gameTime;
    }

    @Override public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, false, x, y, z, dx, dy, dz);
    }

    /**
     * Every particle is created here, and `force` is ignored. In the game, the level renderer can
     * drop a particle that is far from the camera or cut by the particle setting, unless `force`
     * is set.
     */
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    /**
     * `distanceDelay` is ignored, so the sound always plays at once. The game delays a sound more
     * than ten blocks from the listener by its distance when this flag is set.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }
}
