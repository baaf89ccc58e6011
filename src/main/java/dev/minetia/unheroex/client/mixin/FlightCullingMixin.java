package dev.minetia.unheroex.client.mixin;

import dev.minetia.unheroex.client.AmuletVisual;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps airborne players with an active amulet from being culled while their rotated flight pose
 * extends past their bounding box.
 */
@Mixin(EntityRenderer.class)
public abstract class FlightCullingMixin {

    /**
     * Only ever turns false into true; it never hides what vanilla would render.
     */
    @Inject(method = "shouldRender", at = @At("RETURN"), cancellable = true)
    private void unheroex$flightBounds(Entity entity, Frustum frustum, double x, double y, double z,
            CallbackInfoReturnable<Boolean> ci) {
        // entity.shouldRender(x, y, z) keeps the distance check, so far-away fliers are still
        // culled.
        if (!ci.getReturnValue() && entity instanceof Player p && AmuletVisual.active(p)
                && !p.onGround() && entity.shouldRender(x, y, z)) {
            // Test against an enlarged box that covers the rotated flight pose.
            if (frustum.isVisible(entity.getBoundingBox().inflate(2.0))) {
                // inflate(2.0) adds 2 blocks on each side. Example: a 0.6-wide box becomes 4.6
                // wide.
                ci.setReturnValue(true);
            }
        }
    }
}
