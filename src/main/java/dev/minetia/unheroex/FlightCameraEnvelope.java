/*
 * Eases a camera amount toward the speed ratio, clamped to 0..1, while flying, and toward zero
 * otherwise. dt is clamped to 0..5 and each step closes 1 − exp(−0.18·dt) of the gap; reset zeroes
 * the amount.
 */
package dev.minetia.unheroex;

/** Frame-rate-independent camera envelope that eases toward the flight speed ratio. */
public final class FlightCameraEnvelope {
    private float amount;

    public float step(boolean flying, double relativeSpeed, float dt) {
        float target = flying ? (float) Math.max(0.0, Math.min(1.0, relativeSpeed)) : 0f;
        dt = Math.max(0f, Math.min(5f, dt));
        amount += (target - amount) * (1f - (float) Math.exp(-dt * 0.18d));
        // Snaps tiny residues to exactly zero so the effect fully ends.
        if (amount < 0.0001f) amount = 0f;
        return amount;
    }

    public void reset() {
        amount = 0f;
    }
}
