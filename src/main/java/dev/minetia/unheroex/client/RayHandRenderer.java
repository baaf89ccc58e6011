/*
 * Replaces the vanilla main-hand render with the player's own arm, raised forward, whenever the
 * local player has the amulet visual active and the ray hand pose, and is neither invisible nor
 * scoping. The arm is drawn through the player's PlayerRenderer, so it keeps the normal skin. If
 * solar rays are enabled, a short beam is then drawn in the same hand space. origin() rebuilds the
 * beam's start point in world space from the player's view vectors.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.minetia.unheroex.AmuletPalette;
import dev.minetia.unheroex.CompatibilityConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * First-person ray. Replaces the main-hand render with the player's real arm
 * raised forward through the player renderer, plus a short energy beam past the palm.
 */
@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class RayHandRenderer {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || p.isInvisible() || p.isScoping() || !AmuletVisual.active(p)
                || !RayClient.handPose(p) || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // The event is cancelled only after this check passes, so a player without a
        // PlayerRenderer still gets the normal hand.
        if (!(mc.getEntityRenderDispatcher().getRenderer(p) instanceof PlayerRenderer playerRenderer)) return;

        // Render the player's actual first-person arm with the player's normal
        // hierarchy/skin; only its position and rotation change.
        event.setCanceled(true);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        boolean right = p.getMainArm() == HumanoidArm.RIGHT;
        // Mirrors every x offset, so a left-handed player gets the arm and beam on the negative-x
        // side.
        float side = right ? 1.0F : -1.0F;
        // The arm transform is pushed and popped in a finally block, so it never leaks into the
        // beam below. The beam's coordinates are therefore in the event's untransformed hand
        // space.
        pose.pushPose();
        try {
            pose.translate(side * 0.65, -0.28, -0.10);
            pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
            if (right) playerRenderer.renderRightHand(pose, buffers, event.getPackedLight(), p);
            else playerRenderer.renderLeftHand(pose, buffers, event.getPackedLight(), p);
        } finally {
            pose.popPose();
        }

        // With rays disabled the raised arm is still drawn; only the beam is skipped.
        if (!CompatibilityConfig.SOLAR_RAYS.get()) return;
        // Energy stops a short handspan after the palm.
        int color = AmuletPalette.energyColor(AmuletStyleClient.color(p));
        // The beam runs from z -0.82 to -1.15, a length of 0.33, at the same sideways and downward
        // offsets that origin() uses.
        RayBeamRenderer.beam(pose, buffers.getBuffer(RenderType.lightning()),
                new Vec3(side * 0.34, -0.28, -0.82), new Vec3(side * 0.34, -0.28, -1.15), color);
    }

    /** World-space ray start, reconstructed from the same local hand placement. */
    public static Vec3 origin(Player p, float partial) {
        Vec3 forward = p.getViewVector(partial).normalize();
        double yaw = Math.toRadians(p.getViewYRot(partial));
        // Horizontal right-hand vector from yaw. At yaw 0 (facing +z) it is (-1, 0, 0); at yaw 90
        // (facing -x) it is (0, 0, -1).
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        // Perpendicular to both right and forward, so "up" tilts with the view pitch.
        Vec3 up = right.cross(forward).normalize();
        double side = p.getMainArm() == HumanoidArm.RIGHT ? 0.34 : -0.34;
        // Mirrors the beam start (side*0.34, -0.28, -0.82) in view space, where -z is forward:
        // 0.82 along forward, 0.34 to the main-arm side and 0.28 down from the eye.
        return p.getEyePosition(partial).add(forward.scale(0.82)).add(right.scale(side)).add(up.scale(-0.28));
    }
}
