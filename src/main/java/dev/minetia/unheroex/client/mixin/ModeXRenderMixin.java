/*
 * Hooks each return of GameRenderer.renderLevel and forwards only the frame's partial tick to
 * ModeXClient.
 */
package dev.minetia.unheroex.client.mixin;

import dev.minetia.unheroex.client.ModeXClient;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the ModeX render pass once the level has been rendered.
 */
@Mixin(GameRenderer.class)
public abstract class ModeXRenderMixin {

    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void unheroex$filter(DeltaTracker delta, CallbackInfo ci) {
        // The partial tick comes from the DeltaTracker, so ModeX interpolates with the same frame
        // timing that the level render just used.
        ModeXClient.render(delta.getGameTimeDeltaPartialTick(true));
    }
}
