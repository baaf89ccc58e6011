/*
 * Computes each player's amulet flight pose on the client by stepping a FlightTransition and a
 * FlightAttitude per player. tick advances every player who has an active amulet or existing state
 * once per client tick. The getters call amount, possibly with a partial-tick time, then read a
 * single value, so state steps at most once per distinct time. STATES is cleared when the client
 * level changes and pruned of removed players or players in another level. Any disqualifying
 * condition resets a player's state and yields zero tilt.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.EpicCompat;
import dev.minetia.unheroex.FlightAttitude;
import dev.minetia.unheroex.FlightTransition;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side smoothing of the amulet flight pose, kept per player and cleared
 * whenever the client world changes.
 */
@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class AmuletFlightAnimation {
    /**
     * The WeakHashMap drops an entry once its Player object is no longer referenced. Lookups use
     * the Player object itself, not its UUID.
     */
    private static final Map<Player, Transition> STATES = new WeakHashMap<>();
    private static Object world;

    private static final class Transition {
        /**
         * The latest time this state has advanced to.
         */
        float time;
        /**
         * The last time value evaluated. NaN equals nothing, so the first call always steps.
         */
        float sampled = Float.NaN;
        final FlightTransition motion = new FlightTransition();
        final FlightAttitude attitude = new FlightAttitude();

        void reset() {
            motion.reset();
            attitude.reset();
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (world != minecraft.level) {
            STATES.clear();
            world = minecraft.level;
        }
        if (minecraft.level == null || minecraft.isPaused()) return;
        STATES.keySet().removeIf(player -> player.isRemoved() || player.level() != minecraft.level);
        for (var player : minecraft.level.players()) {
            // Players already in STATES keep being stepped after their amulet turns off, so amount
            // resets their state.
            if (AmuletVisual.active(player) || STATES.containsKey(player)) {
                amount(player, player.tickCount);
            }
        }
    }

    /**
     * Advances the player's flight transition once per distinct time and
     * returns its tilt. The preview player always stays at 0.
     */
    public static float amount(Player player, float time) {
        // Returns before computeIfAbsent, so the preview player never gets state and the getters
        // fall back to their defaults.
        if (player.getUUID().equals(ModeXClient.previewPlayer)) return 0;
        Transition state = STATES.computeIfAbsent(player, ignored -> {
            Transition created = new Transition();
            created.time = time;
            return created;
        });
        // Repeated calls with the same time, such as several getters in one frame, return the
        // cached tilt without stepping again.
        if (state.sampled == time) return state.motion.tilt();
        state.sampled = time;
        // Example: with state.time at 100, time 103 gives 3 elapsed ticks, and time 110 is clamped
        // to 5.
        float elapsed = Mth.clamp(time - state.time, 0, 5);
        // A jump back of more than 2 or forward of more than 20 restarts the state. With
        // state.time at 100, time 125 resets with elapsed 0, while time 99 proceeds with elapsed
        // clamped to 0.
        if (time < state.time - 2 || time - state.time > 20) {
            state.reset();
            state.time = time;
            elapsed = 0;
        }
        // Resetting and re-anchoring time here means a later step starts with no backlog of
        // elapsed time.
        if (!AmuletVisual.active(player) || !player.isAlive() || player.isPassenger()
                || player.isInWater() || player.isInLava() || player.isFallFlying()
                || player.isAutoSpinAttack() || player.isSleeping() || player.isSpectator()
                || !CompatibilityConfig.FLIGHT_POSE.get() || EpicCompat.busy(player)
                || ReviveCompat.incapacitated(player)
                || player instanceof AbstractClientPlayer client
                && OtherAnimationCompat.active(client)) {
            state.reset();
            state.time = time;
            return 0;
        }

        /*
         * The local player uses its own velocity; other players use the
         * position change since their last tick.
         */
        float partial = Mth.clamp(time - player.tickCount, 0, 1);
        boolean flying = AmuletVisual.flying(player);
        Vec3 motion = player == Minecraft.getInstance().player
                ? player.getDeltaMovement()
                : new Vec3(player.getX() - player.xo, player.getY() - player.yo,
                player.getZ() - player.zo);
        float speed = flying ? AmuletVisual.speed(player) : (float) motion.length();
        state.attitude.step(flying, player.onGround(),
                CompatibilityConfig.FREE_FALL_POSE.get(), speed, motion.y,
                player.getViewXRot(partial), player.getViewYRot(partial), elapsed);
        boolean falling = state.attitude.falling();
        // Falling raises the speed to at least 0.28; otherwise speeds at or below 0.125 count as
        // 0. For example, 0.1 gives 0 when not falling and 0.28 when falling.
        state.motion.step(flying || falling, player.onGround(),
                falling ? Math.max(0.28F, speed) : speed <= 0.125F ? 0 : speed, elapsed);
        state.motion.impact((flying || falling) && !player.onGround(), player.hurtTime, elapsed);
        state.time = Math.max(state.time, time);
        return state.motion.tilt();
    }

    public static float landing(Player player, float time) {
        // amount runs first so the state matches this time. STATES.get can return null only for
        // the preview player, because amount creates state for everyone else.
        amount(player, time);
        Transition state = STATES.get(player);
        return state == null ? 0 : state.motion.landing();
    }

    public static float braking(Player player, float time) {
        amount(player, time);
        Transition state = STATES.get(player);
        return state == null ? 0 : state.motion.braking();
    }

    /** Attitude pitch minus recoil, clamped to ±90 degrees; the player's own pitch without state. */
    public static float pitch(Player player, float time) {
        amount(player, time);
        Transition state = STATES.get(player);
        // Example: an attitude pitch of 80 with recoil 1 gives 62, and a pitch of -85 with recoil
        // 0.5 gives -94, which is clamped to -90.
        return state == null ? player.getXRot() :
                Mth.clamp(state.attitude.pitch() - state.motion.recoil() * 18, -90, 90);
    }

    public static float yaw(Player player, float time) {
        amount(player, time);
        Transition state = STATES.get(player);
        return state == null ? player.getYRot() : state.attitude.yaw();
    }

    public static float bank(Player player, float time) {
        amount(player, time);
        Transition state = STATES.get(player);
        return state == null ? 0 : state.attitude.bank();
    }

    public static float spread(Player player, float time) {
        amount(player, time);
        Transition state = STATES.get(player);
        return state == null ? 0 : state.attitude.spread();
    }

    public static float recoil(Player player, float time) {
        amount(player, time);
        Transition state = STATES.get(player);
        return state == null ? 0 : state.motion.recoil();
    }

    public static boolean falling(Player player, float time) {
        amount(player, time);
        Transition state = STATES.get(player);
        return state != null && state.attitude.falling();
    }
}
