// Stand-in for Minecraft's InventoryScreen: only its entity preview, drawn through the entity's renderer.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class InventoryScreen {
    private InventoryScreen() {}

    /**
     * Ignores cameraOrientation and sets no lighting, unlike Minecraft, which passes the
     * orientation to the entity render dispatcher.
     */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translate,
                                               Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        PoseStack stack = graphics.pose();
        stack.pushPose();
        try {
            stack.translate(x, y, 50.0);
            stack.scale(scale, scale, -scale);
            stack.translate(translate.x, translate.y, translate.z);
            stack.mulPose(pose);
            Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 1.0F, stack, graphics.bufferSource(), 15728880);
            graphics.flush();
        } finally {
            stack.popPose();
        }
    }
}
