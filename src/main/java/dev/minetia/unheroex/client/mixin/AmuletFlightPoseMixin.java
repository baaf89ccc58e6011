package dev.minetia.unheroex.client.mixin;

import dev.minetia.unheroex.client.AmuletFlightAnimation;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class AmuletFlightPoseMixin {

    /**
     * Runs at TAIL so it overrides vanilla's pose. Each part blends as vanilla * (1 - blend) +
     * flight * blend, so blend 0 leaves vanilla untouched.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void unheroex$flightPose(LivingEntity entity, float limbSwing, float limbAmount, float ageInTicks,
            float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Elytra gliding and water keep their vanilla poses.
        if (!(entity instanceof Player player) || player.isFallFlying() || player.isInWater()) {
            return;
        }
        float blend = AmuletFlightAnimation.amount(player, ageInTicks);
        float landing = AmuletFlightAnimation.landing(player, ageInTicks);
        float braking = AmuletFlightAnimation.braking(player, ageInTicks);
        // Landing is checked too, because the landing dip below is not scaled by blend and can
        // show after blend has faded.
        if (blend < 0.001F && landing < 0.001F) {
            return;
        }
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        float spread = AmuletFlightAnimation.spread(player, ageInTicks);
        float recoil = AmuletFlightAnimation.recoil(player, ageInTicks);
        boolean falling = AmuletFlightAnimation.falling(player, ageInTicks);
        // Only add the remaining view pitch (current pitch minus the body's flight pitch) so the head
        // does not rotate twice; while falling the head follows the body.
        float residual = falling ? 0.0F : headPitch - AmuletFlightAnimation.pitch(player, ageInTicks);

        // Arm sweep back: grows with recoil and braking, plus a slight idle sway.
        float back = 0.22F + recoil * 0.45F + braking * 0.18F + (float) Math.sin(ageInTicks * 0.16F) * 0.025F;

        // Example: blend 0.25 keeps 75% of vanilla body pitch.
        model.body.xRot *= 1.0F - blend;
        // -1.5708 is -π/2, a quarter turn, matching the -90° body pitch in the rotation mixin.
        model.head.xRot = model.head.xRot * (1.0F - blend)
                + (-1.5708F + (float) Math.toRadians(residual)) * blend;
        model.head.yRot *= 1.0F - blend;
        // The hat copies the head only after every head change.
        model.hat.copyFrom(model.head);
        // Arms: blend toward the swept-back pose and splay them symmetrically with the spread.
        model.rightArm.xRot = model.rightArm.xRot * (1.0F - blend) + back * blend;
        model.leftArm.xRot = model.leftArm.xRot * (1.0F - blend) + back * blend;
        model.rightArm.yRot = model.rightArm.yRot * (1.0F - blend) + 0.10F * blend;
        model.leftArm.yRot = model.leftArm.yRot * (1.0F - blend) - 0.10F * blend;
        model.rightArm.zRot = model.rightArm.zRot * (1.0F - blend) + (0.055F + spread * 0.65F) * blend;
        model.leftArm.zRot = model.leftArm.zRot * (1.0F - blend) - (0.055F + spread * 0.65F) * blend;
        // Legs: fade out the vanilla walking animation.
        model.rightLeg.xRot *= 1.0F - blend;
        model.leftLeg.xRot *= 1.0F - blend;
        model.rightLeg.yRot *= 1.0F - blend;
        model.leftLeg.yRot *= 1.0F - blend;
        model.rightLeg.zRot *= 1.0F - blend;
        model.leftLeg.zRot *= 1.0F - blend;
        // Spread the legs apart along with the arms.
        model.rightLeg.zRot += spread * 0.12F * blend;
        model.leftLeg.zRot -= spread * 0.12F * blend;
        // Landing dip leans the body and lifts the legs; recoil adds a leg kick.
        model.body.xRot += landing * 0.14F;
        model.rightLeg.xRot -= landing * 0.20F + recoil * 0.25F * blend;
        model.leftLeg.xRot -= landing * 0.20F + recoil * 0.25F * blend;

        // Overlay parts are copied last, after every base-part change, so they match the final
        // pose.
        model.jacket.copyFrom(model.body);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }
}
