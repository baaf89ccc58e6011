// Stand-in for Minecraft's SimpleParticleType: a particle with no parameters.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    SimpleParticleType(String name) { super(ResourceLocation.withDefaultNamespace(name)); }

    @Override public SimpleParticleType getType() { return this; }
}
