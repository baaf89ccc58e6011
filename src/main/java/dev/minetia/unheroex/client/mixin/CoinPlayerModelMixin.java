/*
 * Adds a per-arm coin gesture rotation to the player model once vanilla posing is done, for
 * players whose UnHeroeX.coinHands count is non-zero.
 */
package dev.minetia.unheroex.client.mixin;

import dev.minetia.unheroex.UnHeroeX;
import dev.minetia.unheroex.client.CoinAnimation;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class CoinPlayerModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"))
    private void unheroex$gesture(LivingEntity entity, float swing, float amount, float age, float yaw, float pitch,
            CallbackInfo ci) {
        if (!(entity instanceof Player player) || UnHeroeX.coinHands(player) == 0) {
            return;
        }
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // Applied after the vanilla animation, so the gesture is a final offset on top of it.
        float partial = Math.max(0.0F, Math.min(1.0F, age - player.tickCount));
        float right = CoinAnimation.gesture(player, HumanoidArm.RIGHT, partial);
        float left = CoinAnimation.gesture(player, HumanoidArm.LEFT, partial);
        // Gestures add to xRot, so a zero result leaves the arm exactly as vanilla posed it.
        model.rightArm.xRot += right;
        model.leftArm.xRot += left;
        // Sleeves are separate overlay parts that must follow their arm; each one is recopied only
        // when its arm actually moved.
        if (right != 0.0F) {
            model.rightSleeve.copyFrom(model.rightArm);
        }
        if (left != 0.0F) {
            model.leftSleeve.copyFrom(model.leftArm);
        }
    }
}
