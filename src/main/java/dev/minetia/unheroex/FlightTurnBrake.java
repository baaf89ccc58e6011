/*
 * Reports a sharp turn when the normalized input direction moves more than 30 degrees between
 * consecutive calls. After a turn it ignores the next 10 calls while still tracking the heading.
 * Empty input clears the state.
 */
package dev.minetia.unheroex;

/** Detects sharp turns of the input heading, at most once per cooldown. */
public final class FlightTurnBrake {
    private static final double TURN_COSINE = Math.cos(Math.toRadians(30.0));
    private static final int COOLDOWN_TICKS = 10;

    private FlightDynamics.Velocity heading;
    private int cooldown;

    public void reset() { heading = null; cooldown = 0; }

    public boolean turning(FlightDynamics.Velocity desired) {
        double speed = desired.speed();
        // A near-zero input clears heading and cooldown, so the next input only re-seeds.
        if (speed < 0.001d) {
            reset();
            return false;
        }
        FlightDynamics.Velocity next = desired.scale(1d / speed);
        if (heading == null) {
            heading = next;
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            heading = next;
            return false;
        }
        double dot = heading.x() * next.x() + heading.y() * next.y()
                + heading.z() * next.z();
        // The dot product of two unit vectors is the cosine of their angle, so a value below cos
        // 30° ≈ 0.866 means a turn of more than 30 degrees.
        if (dot < TURN_COSINE) {
            heading = next;
            cooldown = COOLDOWN_TICKS;
            return true;
        }
        heading = next;
        return false;
    }
}
