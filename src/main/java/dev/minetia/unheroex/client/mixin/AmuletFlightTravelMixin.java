/*
 * Replaces the player's movement step with an inertial flight model for the local client player
 * while the amulet is active and the flying ability is on. Each tick it checks the level and a
 * list of exclusions. On the first flying tick it seeds the stored velocity from real motion. It
 * then turns key input into a desired direction, lets FlightControl step the velocity, moves the
 * player and writes the post-collision motion back. The three unique fields persist between ticks,
 * and resetting wasFlying is what restarts them.
 */
package dev.minetia.unheroex.client.mixin;

import dev.minetia.unheroex.AmuletItem;
import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.EpicCompat;
import dev.minetia.unheroex.FlightControl;
import dev.minetia.unheroex.FlightDynamics;
import dev.minetia.unheroex.client.ReviveCompat;
import dev.minetia.unheroex.client.TuningClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class AmuletFlightTravelMixin {

    /**
     * Velocity carried from tick to tick; it starts at zero and is reseeded by
     * FlightDynamics.resume at each flight start.
     */
    @Unique
    private FlightDynamics.Velocity unheroex$velocity = new FlightDynamics.Velocity(0.0, 0.0, 0.0);

    /**
     * False after any tick that left the inertial path or changed level, which makes the next
     * flying tick resume from actual motion.
     */
    @Unique
    private boolean unheroex$wasFlying;
    /**
     * Holds FlightControl's per-flight state; it is reset together with the velocity reseed.
     */
    @Unique
    private final FlightControl unheroex$control = new FlightControl();
    /** The level that integrated the live velocity — a level change invalidates the inertia. */
    @Unique
    private Object unheroex$flightWorld;

    /**
     * Runs before vanilla travel: cancelling replaces vanilla movement, while returning early
     * leaves vanilla in charge for that tick.
     */
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void unheroex$travel(Vec3 input, CallbackInfo ci) {
        Player p = (Player) (Object) this;
        // Flight inertia must not carry over into a different level: restart as at a flight start.
        if (unheroex$flightWorld != p.level()) {
            // This is a reference comparison; the field starts null, so the first tick always
            // records the level and forces a resume.
            unheroex$flightWorld = p.level();
            unheroex$wasFlying = false;
        }
        LocalPlayer local = Minecraft.getInstance().player;
        // Any one of these conditions hands the tick back to vanilla: another player, the config
        // switch off, recent damage, Epic Fight activity, an inactive amulet, no flying ability,
        // riding, water or lava, elytra, spin attack, sleeping, spectating or incapacitation.
        if (p != local || !CompatibilityConfig.INERTIAL_FLIGHT.get() || p.hurtTime > 0 || EpicCompat.busy(p)
                || !AmuletItem.active(p) || !p.getAbilities().flying || !p.isAlive() || p.isPassenger()
                || p.isInWater() || p.isInLava() || p.isFallFlying() || p.isAutoSpinAttack()
                || p.isSleeping() || p.isSpectator() || ReviveCompat.incapacitated(p)) {
            unheroex$wasFlying = false;
            return;
        }
        if (!unheroex$wasFlying) {
            // Resume from the player's actual motion instead of stale inertia.
            Vec3 actual = p.getDeltaMovement();
            unheroex$velocity = FlightDynamics.resume(
                    new FlightDynamics.Velocity(actual.x, actual.y, actual.z), p.onGround(),
                    TuningClient.speed(p));
            unheroex$control.reset();
        }
        unheroex$wasFlying = true;

        Vec3 look = p.getLookAngle();
        double yaw = Math.toRadians(p.getYRot());
        // Horizontal strafe axis taken from the yaw; at yaw 0 it is (1, 0, 0).
        Vec3 left = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        // A backwards key press (negative forward impulse) signals braking, and the same value
        // still feeds the desired direction.
        boolean brake = local.input.forwardImpulse < -0.01F;
        double forward = local.input.forwardImpulse;
        // Jump gives +1 and sneak gives -1, so holding both cancels to 0.
        double vertical = (local.input.jumping ? 1 : 0) - (local.input.shiftKeyDown ? 1 : 0);
        // Forward follows the full look vector including pitch, while strafing stays horizontal.
        // For example, looking straight down with forward 1 and no other keys gives desired (0,
        // -1, 0), a pure descent.
        Vec3 desired = look.scale(forward).add(left.scale(local.input.leftImpulse))
                .add(0.0, vertical, 0.0);
        FlightDynamics.Velocity direction = new FlightDynamics.Velocity(desired.x, desired.y, desired.z);
        // Boost while sprint is held and moving forward.
        unheroex$velocity = unheroex$control.step(unheroex$velocity, direction, brake,
                Minecraft.getInstance().options.keySprint.isDown() && forward > 0.0, p.tickCount,
                TuningClient.speed(p));
        Vec3 movement = new Vec3(unheroex$velocity.x(), unheroex$velocity.y(), unheroex$velocity.z());
        // move takes the passed vector, and its collision handling may change the stored delta
        // movement, which is read back afterwards.
        p.setDeltaMovement(movement);
        p.move(MoverType.SELF, movement);
        // Feed the post-collision motion back; a vertical collision drops the vertical speed.
        Vec3 actual = p.getDeltaMovement();
        unheroex$velocity = new FlightDynamics.Velocity(actual.x,
                p.verticalCollision ? 0.0 : actual.y, actual.z);
        // No fall distance builds up while flying, so a later landing does not count the flight as
        // a fall.
        p.resetFallDistance();
        // Cancelling skips vanilla travel, so the player is not moved a second time this tick.
        ci.cancel();
    }
}
