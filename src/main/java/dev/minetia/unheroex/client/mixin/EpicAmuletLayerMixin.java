/*
 * Draws the amulet and the ModeX suit on any living entity during Epic Fight's third-person layer
 * pass. It hands both bridges the entity's patch, its joint matrices and the current render state.
 */
package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.client.EpicAmuletBridge;
import dev.minetia.unheroex.client.EpicModeXSuitBridge;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Pseudo
@Mixin(targets = "yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer", remap = false)
public abstract class EpicAmuletLayerMixin {

    // Optional hook (require = 0): Epic Fight's third-person layer pass.
    @Inject(
            method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lnet/minecraft/world/entity/LivingEntity;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At("HEAD"),
            require = 0,
            remap = false)
    private void unheroex$amulet(LivingEntityRenderer<?, ?> renderer, LivingEntityPatch<?> patch, LivingEntity entity,
            OpenMatrix4f[] matrices, MultiBufferSource buffers, PoseStack pose, int light, float partial,
            CallbackInfo ci) {
        // The flag is false for the third-person pass. The entity can be any living entity, so the
        // bridges decide for each entity whether there is anything to draw.
        EpicAmuletBridge.render(patch, entity, matrices, buffers, pose, light, partial, false);
        EpicModeXSuitBridge.render(patch, entity, matrices, buffers, pose, light, false);
    }
}
