package dev.minetia.unheroex.client.mixin;

import dev.minetia.unheroex.EpicCompat;
import dev.minetia.unheroex.client.AmuletFlightAnimation;
import dev.minetia.unheroex.client.RayClient;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Channel pose: the casting arm juts straight ahead, aimed where the player looks. */
@Mixin(PlayerModel.class)
public abstract class RayHandPoseMixin {

    /**
     * TAIL so these rotations replace whatever vanilla's setupAnim set for the arm.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void unheroex$ray(LivingEntity entity, float swing, float amount, float age,
            float yaw, float pitch, CallbackInfo ci) {
        if (!(entity instanceof Player player) || !RayClient.channel(player)) return;
        // While EpicCompat.busy reports the player, the pose is left untouched.
        if (EpicCompat.busy(player)) return;
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        ModelPart arm = player.getMainArm() == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // Arm raised forward and tilted with the head's pitch; the amulet flight
        // amount lowers it back by up to a quarter turn.
        float flight = AmuletFlightAnimation.amount(player, age);
        // 1.5708 is a quarter turn in radians. With pitch 0 and flight 0, xRot is -1.5708 and the
        // arm points ahead. With flight 1 it is 0, hanging down. Pitch 30 with flight 0 gives
        // about -1.047.
        arm.xRot = (-1.5708F + (float) Math.toRadians(pitch)) + 1.5708F * flight;
        arm.yRot = (float) Math.toRadians(yaw); // follow the head sideways too
        arm.zRot = 0F;
        // Keep the sleeves aligned with the posed arms.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }
}
