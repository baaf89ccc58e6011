/*
 * Adds two extra render layers to the player renderer and hides the skin's outer layers while
 * either one is active. The constructor hook builds one ModeXSuit and one AmuletSuit per renderer,
 * registers both as layers, and keeps them in fields. The hand hooks call those same objects when
 * a first-person hand is drawn, so they depend on the constructor hook having run first. After the
 * model properties are set, the jacket, sleeves, pants and hat are hidden whenever ModeXClient or
 * AmuletVisual reports the player as active.
 */
package dev.minetia.unheroex.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.minetia.unheroex.client.AmuletSuit;
import dev.minetia.unheroex.client.AmuletVisual;
import dev.minetia.unheroex.client.ModeXClient;
import dev.minetia.unheroex.client.ModeXSuit;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the suit layers and hides the skin's outer layers while a suit is shown. */
@Mixin(PlayerRenderer.class)
public abstract class ModeXSuitMixin {

    /**
     * Set once per renderer instance and shared by every player it draws, so nothing stored here
     * may be specific to one player.
     */
    @Unique private ModeXSuit unheroex$suit;
    @Unique private AmuletSuit unheroex$amulet;

    /**
     * Runs at RETURN so these visibility flags override the ones the vanilla method has just set
     * from the skin settings.
     */
    @Inject(method = "setModelProperties", at = @At("RETURN"))
    private void unheroex$hideSkinClothes(AbstractClientPlayer player, CallbackInfo ci) {
        // When neither check passes, the vanilla visibility is left as it is; because the vanilla
        // method sets it again on every call, the hidden parts reappear as soon as both checks
        // stop passing.
        if (!ModeXClient.active(player) && !AmuletVisual.active(player)) return;
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).getModel();
        model.jacket.visible = false;
        model.rightSleeve.visible = model.leftSleeve.visible = false;
        model.rightPants.visible = model.leftPants.visible = false;
        model.hat.visible = false;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void unheroex$init(EntityRendererProvider.Context context, boolean slim, CallbackInfo ci) {
        PlayerRenderer self = (PlayerRenderer) (Object) this;
        // Each layer gets the renderer and its slim-arm flag, so the slim and wide renderers each
        // hold their own pair.
        unheroex$suit = new ModeXSuit(self, slim);
        self.addLayer(unheroex$suit);
        unheroex$amulet = new AmuletSuit(self, slim);
        self.addLayer(unheroex$amulet);
    }

    @Inject(method = "renderRightHand", at = @At("RETURN"))
    private void unheroex$right(PoseStack pose, MultiBufferSource buffers, int light,
            AbstractClientPlayer player, CallbackInfo ci) {
        // Called after the vanilla hand has been drawn, so both layers draw over it; true marks
        // the right hand and false marks the left.
        unheroex$suit.hand(pose, buffers, light, player, true);
        unheroex$amulet.hand(pose, buffers, light, player, true);
    }

    @Inject(method = "renderLeftHand", at = @At("RETURN"))
    private void unheroex$left(PoseStack pose, MultiBufferSource buffers, int light,
            AbstractClientPlayer player, CallbackInfo ci) {
        unheroex$suit.hand(pose, buffers, light, player, false);
        unheroex$amulet.hand(pose, buffers, light, player, false);
    }
}
