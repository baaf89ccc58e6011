/*
 * A gravity-free projectile that adds its delta movement to its position each tick and is
 * discarded once it has lived more than 50 ticks. Only the server looks for collisions. An entity
 * hit damages and ignites the target through SolarDamage when RayPower.canHit allows it for the
 * owner. Any hit spawns END_ROD particles and removes the projectile. STYLE is synced entity data
 * holding a color index clamped to 0..5.
 */
package dev.minetia.unheroex;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SolarProjectile extends Projectile {
	private static final EntityDataAccessor<Integer> STYLE =
			SynchedEntityData.defineId(SolarProjectile.class, EntityDataSerializers.INT);

	public SolarProjectile(EntityType<? extends SolarProjectile> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(STYLE, 0);
	}

	public void setStyle(int color) {
		// For example, 7 is stored as 5 and -1 as 0.
		entityData.set(STYLE, Math.max(0, Math.min(5, color)));
	}

	public int style() {
		return entityData.get(STYLE);
	}

	@Override
	public void tick() {
		super.tick();
		if (tickCount > 50) {
			discard();
			return;
		}

		if (!level().isClientSide()) {
			// The path of the coming move is checked before setPos, so a hit is found before the
			// projectile passes through it.
			HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this,
					entity -> canHitEntity(entity));
			if (hit.getType() != HitResult.Type.MISS) {
				// A block hit, or an entity that canHit refuses, still ends the projectile, just
				// without damage.
				if (hit instanceof EntityHitResult target && getOwner() instanceof ServerPlayer owner
						&& RayPower.canHit(owner, target.getEntity())) {
					SolarDamage.hit(target.getEntity(), damageSources().indirectMagic(this, owner),
							AmuletSettings.RAY_PROJECTILE_DAMAGE.get().floatValue());
				}
				if (level() instanceof ServerLevel server) server.sendParticles(
						ParticleTypes.END_ROD, hit.getLocation().x, hit.getLocation().y,
						hit.getLocation().z, 8, 0.1, 0.1, 0.1, 0.05);
				discard();
				return;
			}
		}
		Vec3 velocity = getDeltaMovement();
		// Clients also run this move, advancing the position locally between server updates.
		setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
	}
}
