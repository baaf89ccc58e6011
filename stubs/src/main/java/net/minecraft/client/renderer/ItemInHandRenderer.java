// Stand-in for Minecraft's ItemInHandRenderer: draws held items through the item renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) { this.itemRenderer = itemRenderer; }

    /**
     * `leftHand` is ignored here; the game passes it on to the item renderer.
     */
    public void renderItem(LivingEntity owner, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light) {
        if (!stack.isEmpty()) itemRenderer.renderStatic(stack, context, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, pose, buffers, owner.level(), owner.getId());
    }
}
