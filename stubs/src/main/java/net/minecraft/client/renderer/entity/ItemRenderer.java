// Stand-in for Minecraft's ItemRenderer: draws an item as a flat two-sided square from the block atlas.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final BakedModel FLAT = new BakedModel() {
        public boolean isCustomRenderer() { return false; }
        public TextureAtlasSprite getParticleIcon() { return new TextureAtlasSprite(0.25F, 0.5F, 0.28125F, 0.53125F); }
    };

    /**
     * Ignores every argument and always gives the flat model, unlike Minecraft, which looks up the
     * stack's own model.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) { return FLAT; }

    /**
     * Draws one two-sided textured square, where Minecraft renders the model's quads for the
     * display context.
     */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        if (stack.isEmpty()) return;
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        TextureAtlasSprite sprite = getModel(stack, level, null, seed).getParticleIcon();
        float[][] corners = {{-0.5F, -0.5F}, {0.5F, -0.5F}, {0.5F, 0.5F}, {-0.5F, 0.5F}};
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                float[] c = corners[side == 0 ? i : 3 - i];
                buffer.addVertex(pose.last(), c[0], c[1], side == 0 ? 0.03125F : -0.03125F).setColor(255, 255, 255, 255)
                        .setUv(c[0] < 0 ? sprite.getU0() : sprite.getU1(), c[1] < 0 ? sprite.getV1() : sprite.getV0())
                        .setOverlay(overlay).setLight(light).setNormal(pose.last(), 0, 0, side == 0 ? 1 : -1);
            }
        }
    }
}
