package dev.minetia.unheroex;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class SolarDamage {
	private SolarDamage() {
	}

	/** Sets the target on fire and restores its previous fire time if the damage is rejected. */
	public static boolean hit(Entity target, DamageSource source, float damage) {
		int previous = target.getRemainingFireTicks();
		// Ignition comes first. If hurt returns false, the previous fire time is restored, so a
		// rejected hit leaves the burn as it was.
		target.igniteForSeconds(4F);
		boolean accepted = target.hurt(source, damage);
		if (!accepted) target.setRemainingFireTicks(previous);
		return accepted;
	}
}
