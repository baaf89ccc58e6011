/*
 * Holds the velocity record and a stateless step that moves a velocity toward a desired direction
 * by at most 0.028 per call, capped at a maximum speed. resume picks the starting velocity when
 * flight begins. Braking, idling and steering are separate branches of step, and FlightControl
 * calls the braking branch directly.
 */
package dev.minetia.unheroex;

/** Deterministic flight velocity model. */
public final class FlightDynamics {
    /** Default speed ceiling in blocks per tick. */
    public static final double MAX_SPEED = 0.62d;

    private FlightDynamics() {
    }

    public record Velocity(double x, double y, double z) {
        public double speed() {
            return Math.sqrt(x * x + y * y + z * z);
        }

        public Velocity scale(double value) {
            return new Velocity(x * value, y * value, z * value);
        }
    }

    /** Keeps the actual velocity when airborne; a grounded start gets a small upward lift. */
    public static Velocity resume(Velocity current, boolean grounded, double takeoffSpeed) {
        // Takeoff lift is capped at 0.16 upward.
        if (grounded) return new Velocity(0.0, Math.min(0.16, takeoffSpeed), 0.0);
        double speed = current.speed();
        // A NaN or infinite velocity restarts from rest.
        if (!Double.isFinite(speed)) return new Velocity(0.0, 0.0, 0.0);
        return current;
    }

    public static Velocity step(Velocity current, Velocity desired, boolean braking) {
        return step(current, desired, braking, MAX_SPEED);
    }

    public static Velocity step(
            Velocity current, Velocity desired, boolean braking, double maximumSpeed) {
        double speed = current.speed();
        if (braking) {
            // Braking removes 0.035 plus 11 percent of the speed on each call; for example, 0.5
            // drops to 0.5 − 0.09 = 0.41.
            double braked = Math.max(0.0, speed - (0.035 + speed * 0.11));
            return speed < 0.001 ? new Velocity(0, 0, 0) : current.scale(braked / speed);
        }
        // Caps an over-fast current before blending, so the step never starts above the ceiling.
        if (speed > maximumSpeed) {
            current = current.scale(maximumSpeed / speed);
            speed = maximumSpeed;
        }
        double desiredMagnitude = desired.speed();
        if (desiredMagnitude < 0.001) {
            // Without input, speed decays 6 percent per call and snaps to zero below 0.008.
            return speed < 0.008 ? new Velocity(0.0, 0.0, 0.0) : current.scale(0.94);
        }
        // Aim at the input scaled to the speed ceiling; inputs longer than one
        // are capped at the ceiling.
        Velocity desiredVector = desired.scale(maximumSpeed / Math.max(1.0, desiredMagnitude));
        double dx = desiredVector.x - current.x;
        double dy = desiredVector.y - current.y;
        double dz = desiredVector.z - current.z;
        double delta = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double maxChange = 0.028;
        // Moves the whole vector by at most 0.028 per call. From rest toward (0.62, 0, 0), one
        // call gives 0.028 and 23 calls reach the target.
        double amount = Math.min(1.0, maxChange / Math.max(0.001, delta));
        Velocity next = new Velocity(
                current.x + dx * amount,
                current.y + dy * amount,
                current.z + dz * amount);
        // A final cap keeps the blended result within maximumSpeed.
        return next.speed() > maximumSpeed
                ? next.scale(maximumSpeed / next.speed())
                : next;
    }
}
