/*
 * Holds at most one wolf preview per owner UUID, taken from server packets, and draws each one
 * after particles every frame. A view stores its packet and the client game time it arrived, so
 * its current age is the packet age plus the ticks elapsed since then. Views expire at LIFETIME.
 * All views are dropped on logout or when the level object changes.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.minetia.unheroex.WolfPreview;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class WolfPreviewClient {
    /**
     * received is the level's game time when the packet arrived.
     */
    private record View(dev.minetia.unheroex.WolfPreview.Packet packet, long received) {}
    private static final Map<UUID, View> VIEWS = new HashMap<>();
    private static Object world;
    private static MultiBufferSource.BufferSource buffers;
    private static final BlockbenchWolfModel MODEL = new BlockbenchWolfModel();
    private static final ItemStack TOTEM = new ItemStack(Items.TOTEM_OF_UNDYING);
    static {
        // Turns off the enchantment shimmer on the totem handed to the model.
        TOTEM.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
    }
    private WolfPreviewClient() {}

    private static void maintainWorld() {
        Object level = Minecraft.getInstance().level;
        // The level is compared by identity, so joining a new level discards previews from the old
        // one.
        if (world != level) {
            VIEWS.clear();
            world = level;
        }
    }

    public static void accept(dev.minetia.unheroex.WolfPreview.Packet packet) {
        maintainWorld();
        Minecraft mc = Minecraft.getInstance();
        // Rejects packets for another dimension, ages outside -1 to LIFETIME-1, a non-finite yaw
        // or origin, and unknown animation names.
        if (mc.level == null || !packet.dimension().equals(mc.level.dimension().location())
                || packet.age() < -1 || packet.age() >= WolfPreview.LIFETIME || !Float.isFinite(packet.yaw())
                || !Double.isFinite(packet.origin().lengthSqr())
                || !Set.of("idle", "walk", "threat", "blink", "talk", "capture", "demo").contains(packet.animation())) return;
        // An age of -1 removes the owner's preview; any other age replaces that owner's previous
        // view.
        if (packet.age() == -1) VIEWS.remove(packet.owner());
        else VIEWS.put(packet.owner(), new View(packet, mc.level.getGameTime()));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        VIEWS.clear();
        world = null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        maintainWorld();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || VIEWS.isEmpty()) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long now = mc.level.getGameTime();
        // For example, a packet of age 10 received at tick 100 counts as age 60 at tick 150, and
        // it is removed once that value reaches LIFETIME.
        VIEWS.entrySet().removeIf(e -> e.getValue().packet.age() + now - e.getValue().received >= WolfPreview.LIFETIME);
        // Creates one 64 KiB immediate buffer source lazily and reuses it every frame.
        if (buffers == null) buffers = MultiBufferSource.immediate(new ByteBufferBuilder(65536));
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        for (View view : VIEWS.values()) {
            var p = view.packet;
            // 4096 is 64 squared, so previews more than 64 blocks from the camera are skipped.
            if (p.origin().distanceToSqr(camera) > 4096.0) continue;
            // The pose stack is camera-relative, so the origin is translated by its offset from
            // the camera.
            Vec3 relative = p.origin().subtract(camera);
            pose.pushPose();
            try {
                pose.translate(relative.x, relative.y, relative.z);
                pose.mulPose(Axis.YP.rotationDegrees(-p.yaw()));
                // Light is sampled 1.5 blocks above the origin. Adding the partial tick makes the
                // animation time advance smoothly between ticks.
                MODEL.renderPreview(pose, buffers,
                        LevelRenderer.getLightColor(mc.level, BlockPos.containing(p.origin().add(0, 1.5, 0))),
                        p.age() + now - view.received + partial, p.animation(), p.weapons(), TOTEM);
            } finally { pose.popPose(); }
        }
        // Flushed here because this private buffer source is not drawn by the level renderer.
        buffers.endBatch();
    }
}
