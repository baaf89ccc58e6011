/*
 * Every other client tick, spawns end-rod particles around each nearby airborne player whose
 * amulet visual is active. The particles form two crossing arcs just ahead of the look direction
 * and a staggered trail behind. A per-player WindEnvelope is stepped with the flying flag and a
 * speed ratio. Its returned intensity scales both the number of arc points and the particle size.
 * State is dropped whenever the level changes, the particle setting is minimal, or the configured
 * point count is zero.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.WindEnvelope;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Thin venturi aligned with the gaze; it exists only when the rider leaves the ground. */
@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class AmuletFlightWind {

    /**
     * Entries are removed as soon as a player stops qualifying, so a player who lands and takes
     * off again starts with a new envelope.
     */
    private static final Map<Player, WindEnvelope> ENVELOPES = new WeakHashMap<>();
    /**
     * Holds the level seen on the last tick, compared by identity to detect a world switch.
     */
    private static Object world;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // This runs before the null and pause checks, so leaving a world (level becomes null) also
        // clears the envelopes.
        if (world != mc.level) {
            ENVELOPES.clear();
            world = mc.level;
        }
        // Taking game time modulo 2 halves the spawn rate to every other tick.
        if (mc.level == null || mc.player == null || mc.isPaused()
                || !CompatibilityConfig.FLIGHT_WIND.get()
                || mc.level.getGameTime() % 2L != 0L) return;

        ParticleStatus setting = mc.options.particles().get();
        if (setting == ParticleStatus.MINIMAL) {
            ENVELOPES.clear();
            return;
        }
        int base = CompatibilityConfig.WIND_POINTS.get();
        if (base == 0) {
            ENVELOPES.clear();
            return;
        }
        // For example, base 9 under DECREASED gives max(2, 4) = 4 points, and base 3 gives max(2,
        // 1) = 2, so at least two points remain.
        int points = setting == ParticleStatus.DECREASED ? Math.max(2, base / 2) : base;

        for (AbstractClientPlayer player : mc.level.players()) {
            // The squared distance is compared with 48 * 48, which limits the effect to 48 blocks
            // without a square root.
            if (player.isInvisible() || !player.isAlive() || player.onGround()
                    || !AmuletVisual.active(player)
                    || player.distanceToSqr(mc.player) > 48 * 48) {
                ENVELOPES.remove(player);
                continue;
            }
            // The float returned by step is used as an intensity; below .01 nothing is drawn for
            // this player this tick.
            float envelope = ENVELOPES.computeIfAbsent(player, ignored -> new WindEnvelope())
                    .step(AmuletVisual.flying(player), AmuletVisual.speed(player) / TuningClient.speed(player));
            if (envelope < .01F) continue;

            // For example, 8 points at envelope .5 gives 4. The floor of 2 keeps active - 1
            // non-zero in the phase division below.
            int active = Math.max(2, Math.round(points * envelope));
            Vec3 axis = player.getLookAngle().normalize();
            // When the gaze is almost vertical, crossing it with world up would give a near-zero
            // vector, so the X axis is used as the reference instead.
            Vec3 ref = Math.abs(axis.y) > .95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            // right and up form an orthonormal frame perpendicular to the gaze.
            Vec3 right = axis.cross(ref).normalize();
            Vec3 up = right.cross(axis).normalize();
            Vec3 center = player.position().add(0, 1, 0);
            // The arc sits .95 ahead of a point one block above the feet, and the particles drift
            // backward along the gaze.
            Vec3 nose = center.add(axis.scale(.95));
            Vec3 stream = axis.scale(-.16);

            for (int i = 0; i < active; i++) {
                // The phase spans -π/2 to π/2. For example, with active = 3 the phases are -π/2, 0
                // and π/2, giving radius -.65, 0, .65 and depth 0, .28, 0, so each arc bows
                // forward at its middle.
                double phase = -Math.PI / 2 + Math.PI * i / (active - 1);
                double radius = Math.sin(phase) * .65;
                double depth = Math.cos(phase) * .28;
                // The same arc is emitted once along up and once along right, giving a vertical
                // and a horizontal curve that cross at the nose.
                emit(mc, nose.add(up.scale(radius)).add(axis.scale(depth)), stream, 8, .45F * envelope);
                emit(mc, nose.add(right.scale(radius)).add(axis.scale(depth)), stream, 8, .45F * envelope);

                // Trail points alternate sides and move further back and outward with i. For
                // example, i = 2 sits .74 behind the center and .316 to the right.
                double side = i % 2 == 0 ? 1 : -1;
                Vec3 trailing = center.subtract(axis.scale(.5 + i * .12)).add(right.scale(side * (.28 + i * .018)));
                emit(mc, trailing, axis.scale(-.28), 10, .65F * envelope);
            }
        }
    }

    /**
     * The null check covers the case where the particle engine creates no particle; lifetime and
     * scale are applied only to a real particle.
     */
    private static void emit(Minecraft mc, Vec3 position, Vec3 speed, int life, float scale) {
        Particle particle = mc.particleEngine.createParticle(ParticleTypes.END_ROD,
                position.x, position.y, position.z, speed.x, speed.y, speed.z);
        if (particle != null) {
            particle.setLifetime(life);
            particle.scale(scale);
        }
    }
}
