/*
 * Holds the ray's tick thresholds. tap matches a press of 0..HOLD_TICKS ticks that never
 * channeled, and glow maps remaining ticks to 0..1 over 20 ticks.
 */
package dev.minetia.unheroex;

public final class RayTiming {
	public static final int HOLD_TICKS = 6;
	public static final int EYE_TICKS = 60;
	public static final int HEARTBEAT_TIMEOUT = 25;

	public static boolean tap(long ticks, boolean channeled) {
		return !channeled && ticks >= 0 && ticks <= HOLD_TICKS;
	}

	public static float glow(int remaining) {
		return Math.max(0, Math.min(1, remaining / 20F));
	}
}
