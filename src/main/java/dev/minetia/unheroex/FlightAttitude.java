/*
 * Smooths the local player's yaw, pitch, bank and wing spread from raw movement on each step. On
 * its first call step snaps to the actual angles. After that it runs a small state machine over
 * flight session and falling, and eases each value toward a target at exponential rates scaled by
 * dt. A fall counts only when a flight session is already active and allowFall holds; being
 * grounded, or airborne without flying, ends the session. reset restores every field, so the next
 * step re-seeds from the player.
 */
package dev.minetia.unheroex;

/**
 * Local-player flight attitude. A flight session survives a fall after flying
 * but is never started by one.
 */
public final class FlightAttitude {
    private float yaw, pitch, bank, previousYaw, fallAge, entryPitch, spread;
    private boolean initialized, flightSession, falling;

    public void reset() {
        yaw = pitch = bank = previousYaw = fallAge = entryPitch = spread = 0f;
        initialized = flightSession = falling = false;
    }

    public void step(boolean flying, boolean grounded, boolean allowFall, float horizontalSpeed,
            double verticalSpeed, float actualPitch, float bodyYaw, float dt) {
        // dt is clamped to 0..5. A zero dt still seeds on the first call but changes nothing else,
        // which also avoids dividing by zero in yawRate.
        dt = clamp(dt, 0f, 5f);
        if (!initialized) {
            pitch = clamp(actualPitch, -90f, 90f);
            previousYaw = bodyYaw;
            yaw = bodyYaw;
            initialized = true;
        }
        if (dt == 0f) return;

        // wrap keeps the yaw difference within -180..180, so crossing the 180-degree seam gives a
        // small rate rather than nearly 360.
        float yawRate = wrap(bodyYaw - previousYaw) / dt;
        previousYaw = bodyYaw;
        yaw += wrap(bodyYaw - yaw) * ease(dt, 0.16f);

        if (grounded) {
            flightSession = false;
            falling = false;
            fallAge = 0f;
        } else if (flying) {
            flightSession = true;
            falling = false;
            fallAge = 0f;
        } else if (flightSession && allowFall) {
            // Captures the pitch at the start of a fall so the dive can blend away from it.
            if (!falling) {
                entryPitch = pitch;
                fallAge = 0f;
            }
            falling = true;
            fallAge += dt;
        } else {
            falling = false;
            flightSession = false;
            fallAge = 0f;
        }

        float targetPitch = clamp(actualPitch, -90f, 90f);
        float dive = 0f;
        if (falling) {
            // Looking down more than 20 degrees starts the dive at once; otherwise it waits 8
            // units of fall time, then ramps over 16. It applies only while vertical speed is
            // below -0.08.
            float diveDelay = actualPitch > 20f ? 0f : 8f;
            dive = verticalSpeed < -0.08 ? smooth(clamp((fallAge - diveDelay) / 16f, 0f, 1f)) : 0f;
            // Takes the square root of horizontalSpeed² − verticalSpeed², floored at zero. atan2
            // of the negated vertical speed over it gives a descent angle, clamped to 45..90
            // degrees. For example, vertical -0.5 with horizontalSpeed 0.5 gives 0 and hence 90
            // degrees.
            double horizontalPart = Math.sqrt(Math.max(
                    0d, (double) horizontalSpeed * horizontalSpeed
                            - verticalSpeed * verticalSpeed));
            float trajectoryPitch = clamp(
                    (float) Math.toDegrees(Math.atan2(-verticalSpeed, horizontalPart)),
                    45f, 90f);
            // Start from the pitch held when the fall began; after a delay it
            // blends onto the actual trajectory.
            targetPitch = entryPitch + (trajectoryPitch - entryPitch) * dive;
        }
        pitch += (targetPitch - pitch) * ease(dt, 0.20f);
        // Bank appears above 0.12 horizontal speed and reaches full strength at 0.34. It fades as
        // pitch nears vertical through cos(pitch).
        float horizontalMotion = clamp((horizontalSpeed - 0.12f) / 0.22f, 0f, 1f)
                * (float) Math.cos(Math.toRadians(pitch));
        // Bank follows 2.5 times the turn rate, capped at 35 degrees; a rate of 10 degrees per
        // unit dt gives 25.
        float targetBank = flying || falling
                ? clamp(yawRate * 2.5f, -35f, 35f) * horizontalMotion : 0f;
        bank += (targetBank - bank) * ease(dt, 0.16f);
        // Spread heads to 1 as a fall begins and to 0 as the dive takes over or when not falling.
        spread += ((falling ? 1f - dive : 0f) - spread) * ease(dt, 0.30f);
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    public float bank() {
        return bank;
    }

    public float spread() {
        return spread;
    }

    public boolean falling() {
        return falling;
    }

    public static float wrap(float degrees) {
        // Maps any angle into -180..180. For example, 190 gives (190 + 540) % 360 = 10, and 10 −
        // 180 = -170.
        return ((degrees % 360f + 540f) % 360f) - 180f;
    }

    private static float smooth(float value) {
        return value * value * (3f - 2f * value);
    }

    private static float ease(float dt, float rate) {
        // Gives the fraction of the remaining gap closed in dt. At rate 0.2, a dt of 1 closes
        // about 18 percent, and two steps of 0.5 close the same total as one step of 1.
        return 1f - (float) Math.exp(-dt * rate);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
