package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.minetia.unheroex.client.AmuletFlightAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class AmuletFlightRotationMixin {

    /**
     * Runs at TAIL, after vanilla's rotations, so these turns compose on top of them.
     */
    @Inject(method = "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V", at = @At("TAIL"))
    private void unheroex$rotation(AbstractClientPlayer p, PoseStack pose, float age, float yaw, float partial,
            float scale, CallbackInfo ci) {
        // Any swim amount above zero defers to vanilla, and so do dead players.
        if (p.isFallFlying() || p.getSwimAmount(partial) > 0.0F || !p.isAlive()) {
            return;
        }
        float amount = AmuletFlightAnimation.amount(p, p.tickCount + partial);
        if (amount < 0.001F) {
            return;
        }
        // Whole-body rotation about a pivot one block up, applied after vanilla's rotations.
        pose.translate(0.0F, 1.0F, 0.0F);
        float time = p.tickCount + partial;
        // Turn from the renderer's body yaw to the flight yaw, then pitch the body into flight,
        // all blended by the flight amount.
        pose.mulPose(Axis.YP.rotationDegrees(-amount * Mth.wrapDegrees(
                AmuletFlightAnimation.yaw(p, time) - yaw)));
        // Example: amount 0.5 and flight pitch 0 tilt the body -45°.
        pose.mulPose(Axis.XP.rotationDegrees(amount * (-90.0F - AmuletFlightAnimation.pitch(p, time))));
        // Bank into the turn around the body's long axis.
        pose.mulPose(Axis.YP.rotationDegrees(amount * AmuletFlightAnimation.bank(p, time)));
        pose.translate(0.0F, -1.0F, 0.0F);
    }
}
