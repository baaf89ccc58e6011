/*
 * Drives four animation weights in 0..1 from flight state. step updates landing, tilt and braking,
 * and records the last speed and flying flag for the next call; impact updates recoil separately.
 * Each weight closes on its target by 1 − exp(−dt·rate), with dt clamped to 0..5.
 */
package dev.minetia.unheroex;

/** Eased tilt, landing, braking and recoil amounts for flight animations. */
public final class FlightTransition {
    private boolean wasFlying;
    private float tilt;
    private float landing;
    private float braking;
    private float previousSpeed;
    private float recoil;

    public void reset() {
        wasFlying = false;
        tilt = 0f;
        landing = 0f;
        braking = 0f;
        previousSpeed = 0f;
        recoil = 0f;
    }

    public void step(boolean flying, boolean grounded, float horizontalSpeed, float dt) {
        dt = Math.max(0f, Math.min(5f, dt));
        if (dt == 0f) {
            return;
        }
        // Being grounded always cancels flying here.
        flying = flying && !grounded;
        horizontalSpeed = Math.max(0f, horizontalSpeed);
        // Landing jumps to 1 on the step where flight ends on the ground, then decays by
        // exp(−0.32·dt).
        if (wasFlying && !flying && grounded) {
            landing = 1f;
        } else {
            landing = (float) (landing * Math.exp(-dt * 0.32f));
        }
        // Tilt is full at horizontal speed 0.28. It falls back faster (rate 0.38) than it rises
        // (rate 0.22).
        float targetTilt = flying ? Math.min(1f, horizontalSpeed / 0.28f) : 0f;
        float tiltSpeed = targetTilt < tilt ? 0.38f : 0.22f;
        tilt += (targetTilt - tilt) * (1f - (float) Math.exp(-dt * tiltSpeed));
        // Speed lost per unit time. A loss of 0.035 or more gives full braking, and only while
        // flying.
        float speedLoss = (previousSpeed - horizontalSpeed) / dt;
        float targetBraking = flying ? Math.min(1f, Math.max(0f, speedLoss / 0.035f)) : 0f;
        braking += (targetBraking - braking) * (1f - (float) Math.exp(-dt * 0.40f));
        previousSpeed = horizontalSpeed;
        wasFlying = flying;
    }

    public void impact(boolean airborne, int hurtTicks, float dt) {
        dt = Math.max(0f, Math.min(5f, dt));
        // Recoil targets hurtTicks / 10 only while airborne. It rises fast at rate 0.90 and
        // settles at rate 0.28.
        float target = airborne ? Math.max(0f, Math.min(1f, hurtTicks / 10f)) : 0f;
        float speed = target > recoil ? 0.90f : 0.28f;
        recoil += (target - recoil) * (1f - (float) Math.exp(-dt * speed));
        if (recoil < 0.0001f) {
            recoil = 0f;
        }
    }

    public float recoil() {
        return recoil;
    }

    public float tilt() {
        return tilt;
    }

    public float landing() {
        return landing;
    }

    public float braking() {
        return braking;
    }
}
