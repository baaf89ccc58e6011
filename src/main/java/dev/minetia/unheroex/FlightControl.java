/*
 * Turns raw input into the next flight velocity on each tick. A back-key press edge is recorded
 * with its tick, and a second press within 7 ticks starts a skid. The skid scales speed by 0.55
 * for five calls and returns zero on the sixth. Holding back first brakes through
 * FlightDynamics.step until nearly stopped, after which steer may move backwards under the low
 * ceiling. Otherwise steer turns the heading toward the input at a limited rate and moves speed
 * toward the ceiling.
 */
package dev.minetia.unheroex;

/** Deterministic brake, skid and steering state for the flight velocity. */
public final class FlightControl {
    private boolean reversing;
    private boolean previousBack;
    /**
     * Starting at -100 keeps an early first press from reading as a double press, for any tick
     * above -93.
     */
    private long lastPress = -100L;
    private int skid;

    public void reset() {
        reversing = previousBack = false;
        lastPress = -100L;
        skid = 0;
    }

    public FlightDynamics.Velocity step(FlightDynamics.Velocity current,
            FlightDynamics.Velocity input, boolean back, boolean sprint, long tick, double maximum) {
        if (back && !previousBack) {
            // A second back press within 7 ticks starts a skid.
            if (tick - lastPress <= 7L) {
                skid = 6;
                reversing = false;
                // Clearing lastPress means a third press has to form a new pair to skid again.
                lastPress = -100L;
            } else {
                lastPress = tick;
            }
        }
        previousBack = back;
        if (skid > 0) {
            skid--;
            if (skid == 0) return new FlightDynamics.Velocity(0, 0, 0);
            return current.scale(0.55d);
        }
        if (!back) reversing = false;
        // Brakes until speed drops under 0.008, then sets reversing so that later ticks with back
        // held go to steer instead.
        if (back && !reversing) {
            current = FlightDynamics.step(current, new FlightDynamics.Velocity(0, 0, 0), true, maximum);
            if (current.speed() < 0.008d) reversing = true;
            return current;
        }
        // Without sprint, or while back is held, speed is capped at 0.12 blocks per tick.
        double ceiling = sprint && !back ? maximum : Math.min(maximum, 0.120d);
        return steer(current, input, ceiling);
    }

    private static FlightDynamics.Velocity steer(
            FlightDynamics.Velocity current, FlightDynamics.Velocity input, double ceiling) {
        double speed = current.speed();
        double inputSpeed = input.speed();
        if (inputSpeed < 0.001d) {
            // With no input, speed drops by 0.009 per tick along the current heading.
            double braked = Math.max(0d, speed - 0.009d);
            return speed < 0.001d ? new FlightDynamics.Velocity(0, 0, 0) : current.scale(braked / speed);
        }
        FlightDynamics.Velocity target = input.scale(1d / inputSpeed);
        // From rest, movement starts along the input at 0.018, or at the ceiling if that is lower.
        if (speed < 0.001d) return target.scale(Math.min(0.018d, ceiling));
        FlightDynamics.Velocity heading = current.scale(1d / speed);
        double dot = heading.x() * target.x() + heading.y() * target.y() + heading.z() * target.z();
        double angle = Math.acos(Math.max(-1d, Math.min(1d, dot)));
        // The blend weight is 0.075 divided by the angle, capped at 1; for example, a 0.3-radian
        // gap uses 0.25.
        double amount = angle < 0.000001d ? 1d : Math.min(1d, 0.075d / angle);
        FlightDynamics.Velocity steered = new FlightDynamics.Velocity(
                heading.x() * (1d - amount) + target.x() * amount,
                heading.y() * (1d - amount) + target.y() * amount,
                heading.z() * (1d - amount) + target.z() * amount);
        // A nearly opposite input (dot below -0.995) sheds 0.025 of speed and keeps the current
        // heading.
        if (dot < -0.995d) {
            return current.scale(Math.max(0d, speed - 0.025d) / speed);
        }
        // Speed climbs by 0.018 per tick up to the ceiling, or falls by 0.009 per tick down to it
        // when above.
        double next = speed < ceiling ? Math.min(ceiling, speed + 0.018d) : Math.max(ceiling, speed - 0.009d);
        // Rescales the blended direction, which can be shorter than unit length, to the new speed;
        // the tiny floor guards against dividing by zero.
        return steered.scale(next / Math.max(0.000000001d, steered.speed()));
    }
}
