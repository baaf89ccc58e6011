package dev.minetia.unheroex;

public final class WindEnvelope {
    private boolean enabled;
    private float amount;
    // Hysteresis: switches on at 0.97 or above, off below 0.9 or when not flying; output eases toward the target.
    public float step(boolean flying, double speed) {
        if (!flying || speed < 0.9) enabled = false; else if (speed >= 0.97) enabled = true;
        // Each step closes a quarter of the gap: 0, 0.25, 0.4375, 0.578 toward 1.
        amount += ((enabled ? 1 : 0) - amount) * 0.25F;
        // Snaps tiny leftovers to exactly zero so the output settles.
        if (amount < 0.005F) amount = 0;
        return amount;
    }
}
