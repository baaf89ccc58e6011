/*
 * Wraps each addEffect call made during totem death protection so the death wolf encounter can
 * observe and change the effect for server players. For a server player the order is
 * beforeTotemGrant, then adjustTotemGrant to choose the instance that is actually added, then the
 * real call, then afterTotemGrant with that instance and the call's result. Other entities get
 * their effect unchanged. The original boolean result is always returned.
 */
package dev.minetia.unheroex.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.minetia.unheroex.DeathWolfEncounter;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps each effect the totem grants so the death wolf encounter can observe
 * and adjust it for server players.
 */
@Mixin(LivingEntity.class)
public abstract class DeathWolfTotemMixin {

    /**
     * require, expect and allow set to 3 mean the injection must match exactly three addEffect
     * calls in this method, or it fails.
     */
    @WrapOperation(method = "checkTotemDeathProtection(Lnet/minecraft/world/damagesource/DamageSource;)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;addEffect(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            require = 3, expect = 3, allow = 3)
    private boolean unheroex$totemGrant(LivingEntity living, MobEffectInstance grant,
            Operation<Boolean> addEffect) {
        if (living instanceof ServerPlayer player) {
            DeathWolfEncounter.beforeTotemGrant(player);
        }
        MobEffectInstance sent =
                living instanceof ServerPlayer player
                        ? DeathWolfEncounter.adjustTotemGrant(player, grant)
                        : grant;
        boolean installed = addEffect.call(living, sent);
        if (living instanceof ServerPlayer player) {
            // Receives the adjusted instance rather than the original grant, along with whether
            // addEffect reported it as added.
            DeathWolfEncounter.afterTotemGrant(player, sent, installed);
        }
        return installed;
    }
}
