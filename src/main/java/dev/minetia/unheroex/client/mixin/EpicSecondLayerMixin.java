/*
 * Brackets each run of Epic Fight's render lambda with EpicSecondLayer.begin and end. The mesh and
 * overlay objects of that call are handed to begin.
 */
package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.client.EpicSecondLayer;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer", remap = false)
public abstract class EpicSecondLayerMixin {

    @Inject(method = "lambda$render$0", at = @At("HEAD"), require = 0, remap = false)
    private static void unheroex$before(float partial, @Coerce Object mesh, PoseStack pose,
            MultiBufferSource buffers, int light, @Coerce Object armature, @Coerce Object overlay,
            CallbackInfo ci) {
        EpicSecondLayer.begin(mesh, overlay);
    }

    /**
     * Pairs with begin and runs at each return of the lambda, so whatever begin set up is ended on
     * every normal exit.
     */
    @Inject(method = "lambda$render$0", at = @At("RETURN"), require = 0, remap = false)
    private static void unheroex$after(float partial, @Coerce Object mesh, PoseStack pose,
            MultiBufferSource buffers, int light, @Coerce Object armature, @Coerce Object overlay,
            CallbackInfo ci) {
        EpicSecondLayer.end();
    }
}
