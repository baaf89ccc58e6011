/*
 * Draws the totem item either with vanilla item rendering or through a translucent render type
 * whose shader takes drain and opacity uniforms. The shader is loaded on RegisterShadersEvent into
 * a static field, and DEPLETION's shader state reads that field when the type is set up. render
 * falls back to a plain static render when the shader is absent or the model uses a custom
 * renderer. Otherwise it flushes batches, sets the uniforms, draws every item quad into DEPLETION
 * and flushes again. renderActivation uses the shader path with both values at 1 and the glint
 * turned off.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Renders the totem item; when the depletion shader is loaded and the model is not a
 * custom renderer, it is drawn through that shader with the given drain progress.
 */
@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class DeathWolfTotemRenderer extends RenderType {
    /**
     * Null until a shader load succeeds, and reset at each registration so a failed load leaves
     * the fallback path active.
     */
    private static ShaderInstance shader;

    private DeathWolfTotemRenderer() {
        super("unheroex_death_totem", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1024, false, true, () -> {
        }, () -> {
        });
    }

    /**
     * Draws unculled, translucent entity-format quads that sample the block atlas with lightmap
     * and overlay. The supplier falls back to the vanilla translucent entity shader while no
     * custom shader is loaded.
     */
    private static final RenderType DEPLETION = create("unheroex_death_totem", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 1024, false, true,
            CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> shader != null
                            ? shader
                            : GameRenderer.getRendertypeEntityTranslucentShader()))
                    .setTextureState(new RenderStateShard.TextureStateShard(TextureAtlas.LOCATION_BLOCKS, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setWriteMaskState(COLOR_DEPTH_WRITE)
                    .createCompositeState(false));

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) {
        // Clearing first stops an instance from an earlier resource load from being used if this
        // load fails.
        shader = null;
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("unheroex", "death_totem"),
                    DefaultVertexFormat.NEW_ENTITY), loaded -> shader = loaded);
        } catch (IOException exception) {
            LogUtils.getLogger().error(
                    "UN HEROE X: no se pudo cargar el efecto del totem; se usara su render normal", exception);
        }
    }

    public static void render(ItemStack item, PoseStack pose, MultiBufferSource.BufferSource buffers, int light,
        float progress, float opacity) {
        Minecraft mc = Minecraft.getInstance();
        ItemRenderer renderer = mc.getItemRenderer();
        BakedModel model = renderer.getModel(item, mc.level, null, 0);
        // Custom-renderer models take the plain path with no drain effect.
        if (shader == null || model.isCustomRenderer()) {
            renderer.renderStatic(item, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose,
                    buffers, mc.level, 0);
            return;
        }
        // Flushing before the uniforms change and again after drawing means only this item's
        // DEPLETION quads are drawn with these values.
        buffers.endBatch();
        TextureAtlasSprite sprite = model.getParticleIcon();
        // Passes the model's particle sprite rectangle in atlas UVs as u0, v0, u1, v1.
        shader.safeGetUniform("TotemUvBounds").set(sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1());
        shader.safeGetUniform("DrainProgress").set(progress);
        shader.safeGetUniform("SceneOpacity").set(opacity);
        // The buffer lambda ignores the requested render type, so every quad of the item goes to
        // DEPLETION.
        renderer.renderStatic(item, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose,
                ignored -> buffers.getBuffer(DEPLETION), mc.level, 0);
        buffers.endBatch();
    }

    /** Draws the item without its enchantment glint; returns false when the buffers are not a BufferSource. */
    public static boolean renderActivation(ItemStack item, PoseStack pose, MultiBufferSource buffers, int light) {
        // render needs a BufferSource it can flush, so other buffer kinds return false without
        // drawing.
        if (!(buffers instanceof MultiBufferSource.BufferSource source))
            return false;
        // Works on a copy, so turning off the glint leaves the caller's stack unchanged.
        ItemStack display = item.copy();
        display.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        render(display, pose, source, light, 1.0F, 1.0F);
        return true;
    }
}
