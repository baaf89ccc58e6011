/*
 * Adjusts the pose that Epic Fight's client animator returns, handing the animator itself, the
 * pose and the partial tick to the amulet and coin helpers.
 */
package dev.minetia.unheroex.client.mixin;

import dev.minetia.unheroex.client.EpicAmuletPose;
import dev.minetia.unheroex.client.EpicCoinPose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "yesman.epicfight.api.client.animation.ClientAnimator", remap = false)
public abstract class EpicCoinPoseMixin {

    /**
     * The return value is never replaced, so any adjustment must be made to the returned pose
     * object itself.
     */
    @Inject(method = "getPose(F)Lyesman/epicfight/api/animation/Pose;", at = @At("RETURN"), require = 0,
            remap = false)
    private void unheroex$pose(float partialTick, CallbackInfoReturnable<Object> cir) {
        Object pose = cir.getReturnValue();
        // Layer the amulet and coin adjustments onto the pose Epic Fight computed.
        EpicAmuletPose.apply(this, pose, partialTick);
        // Runs after the amulet adjustment, so the coin changes land on the pose the amulet step
        // has already adjusted.
        EpicCoinPose.apply(this, pose, partialTick);
    }
}
