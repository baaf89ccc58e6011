/*
 * Wraps each held-item render whose item the coin animation applies to in its own pushed pose
 * carrying the coin transform. The transform therefore reaches only that one item and is undone
 * when the render returns.
 */
package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.client.CoinAnimation;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class CoinInHandMixin {

    @Inject(method = "renderItem", at = @At("HEAD"))
    private void unheroex$before(LivingEntity owner, ItemStack stack, ItemDisplayContext context, boolean left,
            PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo ci) {
        if (!CoinAnimation.applies(owner, stack, context)) {
            return;
        }
        // The push happens only when the animation applies. The return hook pops under the same
        // test, so CoinAnimation.applies must give the same answer at both points or the pose
        // stack ends up unbalanced.
        pose.pushPose();
        CoinAnimation.transform(owner, context, pose);
    }

    @Inject(method = "renderItem", at = @At("RETURN"))
    private void unheroex$after(LivingEntity owner, ItemStack stack, ItemDisplayContext context, boolean left,
            PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo ci) {
        if (CoinAnimation.applies(owner, stack, context)) {
            pose.popPose();
        }
    }
}
