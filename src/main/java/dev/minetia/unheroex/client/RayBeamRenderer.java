/*
 * Draws the solar ray beams of nearby players in the world after particles. For each player within
 * 96 blocks who is alive, visible, has the amulet visual active and is channeling according to
 * RayClient, it takes a hand start and the end from RayClient. It turns both into camera-relative
 * positions and draws three nested square tubes in the lightning render type, flushing that batch
 * once after the loop.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.minetia.unheroex.AmuletPalette;
import dev.minetia.unheroex.CompatibilityConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class RayBeamRenderer {
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || mc.level == null || !CompatibilityConfig.SOLAR_RAYS.get()) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (var player : mc.level.players()) {
            if (!player.isAlive() || player.isInvisible() || !AmuletVisual.active(player)
                    || !RayClient.channel(player) || player.position().distanceToSqr(camera) > 96.0D * 96.0D) {
                continue;
            }
            // Only the local player in first person starts from RayHandRenderer; everyone else,
            // the local player in third person included, uses RayClient.origin.
            Vec3 start = player == mc.player && mc.options.getCameraType().isFirstPerson()
                    ? RayHandRenderer.origin(player, partial)
                    : RayClient.origin(player, partial);
            Vec3 end = RayClient.end(player, partial);
            int base = AmuletPalette.energyColor(AmuletStyleClient.color(player));
            beam(event.getPoseStack(), buffers.getBuffer(RenderType.lightning()),
                    start.subtract(camera), end.subtract(camera), base);
        }
        buffers.endBatch(RenderType.lightning());
    }

    public static void beam(PoseStack pose, VertexConsumer vertices, Vec3 start, Vec3 end, int base) {
        // base is read as 0xRRGGBB; 0xFF8000 gives red 1.0, green about 0.50, blue 0.
        float red = ((base >> 16) & 0xFF) / 255f;
        float green = ((base >> 8) & 0xFF) / 255f;
        float blue = (base & 0xFF) / 255f;
        // Three passes from outside in: a wide faint halo, a brighter tube and a thin opaque core
        // pushed toward white, where each channel becomes 0.75 plus a quarter of itself, so 0
        // turns into 0.75 and 1 stays 1.
        segment(pose, vertices, start, end, 0.070D, red, green, blue, 0.14f);
        segment(pose, vertices, start, end, 0.035D, red, green, blue, 0.80f);
        segment(pose, vertices, start, end, 0.012D, 0.75f + red * 0.25f, 0.75f + green * 0.25f,
                0.75f + blue * 0.25f, 1.0f);
    }

    private static void segment(PoseStack pose, VertexConsumer vertices, Vec3 start, Vec3 end,
                                double radius, float red, float green, float blue, float alpha) {
        Vec3 direction = end.subtract(start);
        if (direction.lengthSqr() < 1.0E-6D) return;
        direction = direction.normalize();
        // The helper axis must not be parallel to the beam or the cross product collapses, so
        // near-vertical beams use x instead of y.
        Vec3 reference = Math.abs(direction.y) > 0.95D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 side = direction.cross(reference).normalize().scale(radius);
        Vec3 up = side.cross(direction).normalize().scale(radius);
        // Corners at side plus or minus up form a square around the axis with edge 2 times radius,
        // so the 0.070 halo is 0.14 blocks wide.
        Vec3[] corners = {side.add(up), side.subtract(up), side.scale(-1.0D).subtract(up), side.scale(-1.0D).add(up)};
        Matrix4f matrix = pose.last().pose();
        for (int index = 0; index < corners.length; index++) {
            Vec3 a = start.add(corners[index]);
            Vec3 b = end.add(corners[index]);
            Vec3 c = end.add(corners[(index + 1) % corners.length]);
            Vec3 d = start.add(corners[(index + 1) % corners.length]);
            for (Vec3 point : new Vec3[]{a, b, c, d}) {
                vertices.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z)
                        .setColor(red, green, blue, alpha);
            }
        }
    }
}
