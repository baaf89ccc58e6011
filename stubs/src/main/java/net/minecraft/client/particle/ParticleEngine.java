// Stand-in for Minecraft's ParticleEngine: counts the particles created for the frame summary.
package net.minecraft.client.particle;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private final Map<String, Integer> created = new LinkedHashMap<>();

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        created.merge(options.getType().toString(), 1, Integer::sum);
        return new Particle(options);
    }

    /** Particles made since the last call, by type. */
    public Map<String, Integer> drain() {
        Map<String, Integer> copy = new LinkedHashMap<>(created);
        created.clear();
        return copy;
    }
}
