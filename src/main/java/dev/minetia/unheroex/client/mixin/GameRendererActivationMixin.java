package dev.minetia.unheroex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.client.DeathWolfClient;
import dev.minetia.unheroex.client.DeathWolfTotemRenderer;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Joins the game's item-activation display (the totem overlay) to the Death scene. */
@Mixin(GameRenderer.class)
public abstract class GameRendererActivationMixin {

    /**
     * Every activation the game shows is recorded, so a totem can pair with the rescue scene.
     */
    @Inject(method = "displayItemActivation", at = @At("HEAD"))
    private void unheroex$activation(ItemStack stack, CallbackInfo ci) {
        DeathWolfClient.itemActivation(stack);
    }

    /**
     * The paired rescue scene shows the totem itself, so the overlay draws nothing meanwhile. A
     * corrupted activation draws the item through the drain shader; when that cannot draw, the
     * game's own call runs.
     */
    @WrapOperation(method = "renderItemActivation",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;renderStatic(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;IILcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/level/Level;I)V"))
    private void unheroex$render(ItemRenderer renderer, ItemStack stack, ItemDisplayContext context, int light,
            int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed, Operation<Void> renderStatic) {
        if (DeathWolfClient.replacesActivation()) return;
        if (DeathWolfClient.corruptedActivation() && DeathWolfTotemRenderer.renderActivation(stack, pose, buffers, light)) return;
        renderStatic.call(renderer, stack, context, light, overlay, pose, buffers, level, seed);
    }
}
