package dev.minetia.unheroex;

/** Rules for the fifteenth-use Death scene's temporary blessing protection. */
public final class DeathWolfEffectPolicy {
    /** Longest duration, in ticks, of a weakened totem blessing. */
    public static final int WEAK_EFFECT_TICKS = 6000 / 20;

    /** The presentation-relevant observable identity of one effect instance. */
    public record Stamp(int duration, int amplifier, boolean ambient, boolean visible, boolean icon) {
    }

    private DeathWolfEffectPolicy() {
    }

    /**
     * The batch containing the milestone is exactly 14 -> 15 uses. This rejects a test command
     * or an already-full count from triggering Death under a protective effect.
     */
    public static boolean milestoneRescue(DeathWolfProgress previous, int successfulUses) {
        if (previous == null || !previous.enabled() || previous.appeared() || successfulUses <= 0) {
            return false;
        }
        // The use just before the batch must leave the count at 14, and the batch itself must make
        // the cycle ready. Without this, a count already at 15 or a rehearsal could count as the
        // rescue.
        return previous.observe(successfulUses - 1).count() == 14
                && previous.observe(successfulUses).ready();
    }

    /**
     * True while the current effect still matches the original grant, allowing for the ticks
     * that have elapsed since it was applied.
     */
    public static boolean unchanged(Stamp original, Stamp current, long elapsedTicks) {
        // Capture first runs at scene age 68, so only ages 68 to 70 are accepted. Anything older
        // is treated as changed.
        if (original == null || current == null || elapsedTicks < 0L || elapsedTicks > 70L) return false;
        long remaining = original.duration() - elapsedTicks;
        return current.duration() > 0
                && Math.abs(current.duration() - remaining) <= 1
                && current.amplifier() == original.amplifier()
                && current.ambient() == original.ambient()
                && current.visible() == original.visible()
                && current.icon() == original.icon();
    }
}
