/*
 * Draws the amulet and the ModeX suit on the local player's first-person body during Epic Fight's
 * first-person layer pass. It reuses that pass's joint matrices, buffers, pose stack and light, so
 * both items line up with Epic Fight's animated arms.
 */
package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.client.EpicAmuletBridge;
import dev.minetia.unheroex.client.EpicModeXSuitBridge;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

@Pseudo
@Mixin(targets = "yesman.epicfight.client.renderer.FirstPersonRenderer", remap = false)
public abstract class EpicAmuletHandMixin {

    // Optional hook (require = 0): Epic Fight's first-person layer pass.
    @Inject(
            method = "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;Lyesman/epicfight/client/world/capabilites/entitypatch/player/LocalPlayerPatch;Lnet/minecraft/client/player/LocalPlayer;[Lyesman/epicfight/api/utils/math/OpenMatrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;IF)V",
            at = @At("HEAD"),
            require = 0,
            remap = false)
    private void unheroex$hands(LivingEntityRenderer<?, ?> renderer, LocalPlayerPatch patch, LocalPlayer player,
            OpenMatrix4f[] matrices, MultiBufferSource buffers, PoseStack pose, int light, float partial,
            CallbackInfo ci) {
        // Runs at HEAD, before Epic Fight's own layers. The trailing true marks the first-person
        // pass.
        EpicAmuletBridge.render(patch, player, matrices, buffers, pose, light, partial, true);
        // Only the amulet bridge takes the partial tick; the suit bridge gets the same arguments
        // without it.
        EpicModeXSuitBridge.render(patch, player, matrices, buffers, pose, light, true);
    }
}
