package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.AmuletPalette;
import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.SolarProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Draws a solar projectile as a short energy beam along its motion. */
public final class SolarProjectileRenderer extends EntityRenderer<SolarProjectile> {
    public SolarProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(SolarProjectile entity) {
        return AmuletSuit.TEXTURE;
    }

    @Override
    public void render(SolarProjectile entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // With the option off, nothing is drawn, not even the base entity render.
        if (!CompatibilityConfig.SOLAR_RAYS.get()) return;
        // Fall back to a fixed axis when the projectile is not moving.
        Vec3 direction = entity.getDeltaMovement().normalize();
        // Normalizing zero motion gives a zero vector, which would collapse the beam to a point.
        if (direction.lengthSqr() < 1.0E-3) direction = new Vec3(0, 0, 1);
        // The beam runs from a tail behind the projectile to just ahead of it.
        RayBeamRenderer.beam(pose, buffers.getBuffer(RenderType.lightning()),
                direction.scale(-0.65), direction.scale(0.18), AmuletPalette.energyColor(entity.style()));
        // 0xF000F0 is full-bright packed light, so the base render ignores world light.
        super.render(entity, yaw, partial, pose, buffers, 0xF000F0);
    }
}
