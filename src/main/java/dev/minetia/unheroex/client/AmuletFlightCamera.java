/*
 * Keeps one eased amount for the local player, which FlightCameraEnvelope steps once per client
 * tick, and adds it to the detached camera distance and to the FOV. tick stores the previous and
 * current amounts so the two view handlers can interpolate between them by partial tick.
 * Everything resets when the level or the local player object changes, or while the camera option
 * is off.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.EpicCompat;
import dev.minetia.unheroex.FlightCameraEnvelope;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Eases the detached camera distance and the FOV in while the local player
 * flies or free falls with the amulet.
 */
@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class AmuletFlightCamera {
    private static final FlightCameraEnvelope EASE = new FlightCameraEnvelope();
    private static Object world;
    /**
     * world and player are compared by identity to detect a new level or a new local player.
     */
    private static Object player;
    private static float previous;
    private static float current;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (world != minecraft.level || player != minecraft.player) {
            world = minecraft.level;
            player = minecraft.player;
            EASE.reset();
            previous = current = 0;
        }
        if (minecraft.player == null || minecraft.isPaused()) return;
        // With the option off, the envelope is held at zero, so turning it back on starts from no
        // effect.
        if (!CompatibilityConfig.FLIGHT_CAMERA.get()) {
            EASE.reset();
            previous = current = 0;
            return;
        }
        previous = current;
        // Active only while airborne and flying or free falling, and not while
        // another mod's animation or a downed state has the player.
        boolean target = (AmuletVisual.flying(minecraft.player)
                || AmuletFlightAnimation.falling(minecraft.player, minecraft.player.tickCount))
                && minecraft.player.isAlive() && !minecraft.player.onGround()
                && !EpicCompat.busy(minecraft.player) && !ReviveCompat.incapacitated(minecraft.player);
        // Speed goes in as the ratio of AmuletVisual.speed to TuningClient.speed, and each step
        // advances one tick. The falling call above also steps the animation state for this tick.
        current = EASE.step(target, AmuletVisual.speed(minecraft.player)
                / TuningClient.speed(minecraft.player), 1);
    }

    private static float amount(double partial) {
        // Example: previous 0.2, current 0.6 and partial 0.5 give 0.4.
        return Mth.lerp((float) Math.max(0, Math.min(1, partial)), previous, current);
    }

    @SubscribeEvent
    public static void distance(CalculateDetachedCameraDistanceEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && event.getCamera().getEntity() == minecraft.player &&
                CompatibilityConfig.FLIGHT_CAMERA.get()) {
            // Only the non-flipped view gets the extra distance. For example, CAMERA_DISTANCE 2 at
            // amount 0.5 adds one block.
            if (!event.isCameraFlipped()) {
                event.setDistance(event.getDistance() + CompatibilityConfig.CAMERA_DISTANCE
                        .get().floatValue() * amount(event.getCamera().getPartialTickTime()));
            }
        }
    }

    /** Widens the FOV, scaled by the player's FOV effects setting. */
    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && event.getCamera().getEntity() == minecraft.player
                && CompatibilityConfig.FLIGHT_CAMERA.get() && event.usedConfiguredFov()) {
            // Applies only when the event used the configured FOV. For example, CAMERA_FOV 10 at
            // amount 0.5 with FOV effects at 1.0 adds 5 degrees, and FOV effects at 0 add nothing.
            event.setFOV(event.getFOV() + CompatibilityConfig.CAMERA_FOV.get()
                    * amount(event.getPartialTick()) * minecraft.options.fovEffectScale().get());
        }
    }
}
