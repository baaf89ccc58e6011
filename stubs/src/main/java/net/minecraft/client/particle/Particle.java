// Stand-in for Minecraft's Particle: a client particle with a lifetime and a size.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class Particle {
    private final ParticleOptions options;
    private int lifetime = 20;
    private float scale = 1;

    public Particle(ParticleOptions options) { this.options = options; }

    public ParticleOptions options() { return options; }
    public float scale() { return scale; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public Particle scale(float factor) { scale *= factor; return this; }
}
