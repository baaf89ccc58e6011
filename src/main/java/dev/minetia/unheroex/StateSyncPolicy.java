/*
 * Decides when to resend state: on a variant or flying change, a speed change of at least 0.02, or
 * after 20 elapsed ticks.
 */
package dev.minetia.unheroex;

public final class StateSyncPolicy {
	private StateSyncPolicy() {
	}

	public static boolean shouldSend(int variant, boolean flying, float speed,
			int previousVariant, boolean previousFlying, float previousSpeed, int elapsed) {
		return variant != previousVariant || flying != previousFlying
				|| Math.abs(speed - previousSpeed) >= 0.02F || elapsed >= 20;
	}
}
