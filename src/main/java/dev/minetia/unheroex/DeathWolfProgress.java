/*
 * Tracks how many totems a player has used toward the Death wolf's appearance, measured against a
 * baseline value of a game statistic. begin and load create records, observe charges the growth of
 * the statistic since the baseline, and markAppeared ends counting once the player is ready. Every
 * change returns a new record, and the constructor rejects any state that breaks the invariants.
 */
package dev.minetia.unheroex;

/// Progress for one player's one-shot appearance.
public record DeathWolfProgress(boolean enabled, int count, int observedUses, boolean appeared) {
    public static final int REQUIRED_TOTEMS = 15;

    public static final int DATA_VERSION = 2;

    public DeathWolfProgress {
        // The count must stay within 0–15, the baseline must not be negative, and appeared is only
        // allowed with a full count.
        if (count < 0 || count > REQUIRED_TOTEMS || observedUses < 0 || appeared && count != REQUIRED_TOTEMS) {
            throw new IllegalArgumentException("Invalid Death wolf progress");
        }
    }

    public static DeathWolfProgress begin(int currentStatisticValue) {
        return new DeathWolfProgress(true, 0, Math.max(0, currentStatisticValue), false);
    }

    public static DeathWolfProgress load(
            int savedVersion,
            boolean savedEnabled,
            int savedCount,
            int savedObservedUses,
            boolean savedAppeared
    ) {
        int boundedCount = Math.max(0, Math.min(REQUIRED_TOTEMS, savedCount));
        // Data saved before version 2 is capped at 9 and forced enabled. For example, a saved
        // count of 14 at version 1 loads as 9, enabled and not appeared.
        int migratedCount = savedVersion < DATA_VERSION
                ? Math.min(9, boundedCount)
                : boundedCount;
        boolean migratedEnabled = savedVersion < DATA_VERSION || savedEnabled;
        return new DeathWolfProgress(
                migratedEnabled,
                migratedCount,
                Math.max(0, savedObservedUses),
                savedAppeared && migratedCount == REQUIRED_TOTEMS
        );
    }

    public DeathWolfProgress enabled(boolean value, int currentStatisticValue) {
        // Resets the baseline to the current statistic whether enabling or disabling, so uses made
        // while disabled are never charged.
        return new DeathWolfProgress(value, count, Math.max(0, currentStatisticValue), appeared);
    }

    /// Disabled players do not accumulate pressure. Re-enabling records the current
    /// statistic as a fresh baseline instead of immediately charging old totem use.
    public DeathWolfProgress observe(int currentStatisticValue) {
        int safeValue = Math.max(0, currentStatisticValue);
        if (safeValue == observedUses) {
            return this;
        }
        // Computed in long so count + delta cannot overflow. A falling statistic charges nothing
        // but still moves the baseline down. Example: count 12, baseline 40 and statistic 45 give
        // min(15, 17) = 15.
        long delta = Math.max(0L, (long) safeValue - observedUses);
        int nextCount = enabled && !appeared
                ? (int) Math.min(REQUIRED_TOTEMS, count + delta)
                : count;
        return new DeathWolfProgress(enabled, nextCount, safeValue, appeared);
    }

    public boolean ready() {
        return enabled && count == REQUIRED_TOTEMS && !appeared;
    }

    public boolean corrupted() {
        return enabled && appeared;
    }

    public DeathWolfProgress markAppeared() {
        return ready() ? new DeathWolfProgress(enabled, count, observedUses, true) : this;
    }
}
