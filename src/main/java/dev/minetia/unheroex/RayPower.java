/*
 * Runs a held-key solar ray on the server. Each Input packet with held true refreshes a per-player
 * Cast. tick drops a Cast whose heartbeat is older than HEARTBEAT_TIMEOUT, and turns one held for
 * HOLD_TICKS into a channeled beam that clips against blocks, damages one target every 10 ticks
 * and broadcasts Visual packets. A release before channeling fires a SolarProjectile instead, with
 * a 4-tick cooldown tracked in SHOTS. EYES records when each eye glow ends so that tracking can
 * replay it to new observers, and logout removes the player from every map.
 */
package dev.minetia.unheroex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "unheroex")
public final class RayPower {
	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "unheroex");
	/**
	 * Registers a 0.2-block entity that noSave keeps out of the save, sent to clients every tick
	 * (updateInterval 1) within tracking range 8.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SolarProjectile>> PROJECTILE = ENTITIES.register(
			"rayo_solar", () -> EntityType.Builder.of(SolarProjectile::new, MobCategory.MISC)
					.sized(0.2F, 0.2F).noSave().clientTrackingRange(8).updateInterval(1)
					.build("unheroex:rayo_solar"));

	/**
	 * Holds the state of one press. start is the game time of the first held input and heartbeat
	 * the time of the latest. channel becomes true once tick has fired the beam, and end is the
	 * last beam end point. world is the level where the press began; it is compared by identity,
	 * so a dimension change cancels the cast.
	 */
	private static final class Cast {
		long start, heartbeat;
		boolean channel;
		Object world;
		Vec3 end;
	}

	/**
	 * Weak keys let entries go away with the player object, and logout also removes them directly.
	 */
	private static final Map<ServerPlayer, Cast> CASTS = new WeakHashMap<>();
	/**
	 * Game time of each player's last projectile, used for the 4-tick cooldown.
	 */
	private static final Map<ServerPlayer, Long> SHOTS = new WeakHashMap<>();
	/**
	 * Game time at which each player's eye glow ends.
	 */
	private static final Map<ServerPlayer, Long> EYES = new WeakHashMap<>();
	/**
	 * Players whose press PowerConflict.reject refused; their held inputs are ignored until a
	 * release removes them.
	 */
	private static final Set<ServerPlayer> BLOCKED = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * Client key state, encoded as a single boolean.
	 */
	public record Input(boolean held) implements CustomPacketPayload {
		public static final Type<Input> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("unheroex", "ray_input"));

		public static final StreamCodec<RegistryFriendlyByteBuf, Input> CODEC = StreamCodec.of(
				(b, v) -> b.writeBoolean(v.held), b -> new Input(b.readBoolean()));

		@Override
		public Type<Input> type() {
			return TYPE;
		}
	}

	/**
	 * Carries the caster's entity id, whether the beam is channeling, the beam end point and how
	 * many ticks the eye glow lasts.
	 */
	public record Visual(int entityId, boolean channel, Vec3 end, int eyes) implements CustomPacketPayload {
		public static final Type<Visual> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("unheroex", "ray_visual"));

		public static final StreamCodec<RegistryFriendlyByteBuf, Visual> CODEC = StreamCodec.of(
				(b, v) -> {
					// The reader below consumes the fields in this same order, so the writer and
					// reader must change together.
					b.writeVarInt(v.entityId);
					b.writeBoolean(v.channel);
					b.writeDouble(v.end.x);
					b.writeDouble(v.end.y);
					b.writeDouble(v.end.z);
					b.writeVarInt(v.eyes);
				}, b -> new Visual(b.readVarInt(), b.readBoolean(),
						new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.readVarInt()));

		@Override
		public Type<Visual> type() {
			return TYPE;
		}
	}

	/**
	 * tick checks all of these every tick and cancels the cast as soon as one fails.
	 */
	public static boolean allowed(ServerPlayer p) {
		return p.isAlive() && !p.isSpectator() && AmuletItem.active(p) && !p.isPassenger()
				&& !EpicCompat.busy(p) && !PowerConflict.conflicts(p);
	}

	/**
	 * Accepts only living, alive, non-spectator entities that are not allied with the caster and
	 * are not the caster. Players are accepted only where canHarmPlayer allows it.
	 */
	public static boolean canHit(ServerPlayer p, Entity entity) {
		return entity instanceof LivingEntity && entity != p && entity.isAlive()
				&& !entity.isSpectator() && !p.isAlliedTo(entity)
				&& (!(entity instanceof Player other) || p.canHarmPlayer(other));
	}

	public static void input(ServerPlayer p, boolean held) {
		long now = p.serverLevel().getGameTime();
		// On release, the code decides between a tap shot and ending a channel.
		if (!held) {
			BLOCKED.remove(p);
			Cast cast = CASTS.remove(p);
			// A release with no active cast (blocked, disallowed or already timed out) does
			// nothing more.
			if (cast == null) return;
			// A shot needs the same world, a press of 0..HOLD_TICKS ticks that never channeled,
			// and at least 4 ticks since the last shot; with no earlier shot, the -100 default
			// passes. For example, a press at 100 released at 104 gives 4, a tap, and a release at
			// 110 gives 10, so no shot.
			if (allowed(p) && cast.world == p.level() && RayTiming.tap(now - cast.start, cast.channel)
					&& now - SHOTS.getOrDefault(p, -100L) >= 4) {
				SHOTS.put(p, now);
				SolarProjectile shot = new SolarProjectile(PROJECTILE.get(), p.level());
				shot.setOwner(p);
				shot.setStyle(AmuletStyle.color(p));
				shot.setPos(origin(p));
				// 1.4 blocks per tick along the look direction; SolarProjectile adds this to its
				// position each tick.
				shot.setDeltaMovement(p.getLookAngle().scale(1.4));
				p.serverLevel().addFreshEntity(shot);
				p.level().playSound(null, p.blockPosition(), SoundEvents.BLAZE_SHOOT,
						SoundSource.PLAYERS, 0.35F, 1.6F);
				// The short non-channel glow points one block ahead of the eyes.
				visual(p, false, p.getEyePosition().add(p.getLookAngle()), RayTiming.EYE_TICKS);
			} else if (cast.channel) {
				visual(p, false, cast.end, RayTiming.EYE_TICKS);
			}
			return;
		}
		if (BLOCKED.contains(p)) return;
		// Adding the player to BLOCKED makes later held packets of the same press stop at the
		// check above, so reject is not called again.
		if (AmuletItem.active(p) && PowerConflict.reject(p)) {
			BLOCKED.add(p);
			return;
		}
		if (!allowed(p)) return;
		Cast cast = CASTS.get(p);
		// Only the first held packet creates the cast; later ones just refresh heartbeat.
		if (cast == null) {
			cast = new Cast();
			cast.start = now;
			cast.world = p.level();
			cast.end = p.getEyePosition();
			CASTS.put(p, cast);
		}
		cast.heartbeat = now;
	}

	/**
	 * Stores the glow end time in EYES and sends the packet to the caster and to every player
	 * tracking the caster.
	 */
	private static void visual(ServerPlayer p, boolean channel, Vec3 end, int eyes) {
		EYES.put(p, p.serverLevel().getGameTime() + eyes);
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
				new Visual(p.getId(), channel, end, eyes));
	}

	/**
	 * Clips from the eyes to the point given by RayOrigin.hand. The result is that point, or the
	 * first block collider hit before it, so the ray does not start inside a wall.
	 */
	private static Vec3 origin(ServerPlayer p) {
		return p.level().clip(new ClipContext(p.getEyePosition(), RayOrigin.hand(p, 1), ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, p)).getLocation();
	}

	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		if (!(event.getTarget() instanceof ServerPlayer p)
				|| !(event.getEntity() instanceof ServerPlayer observer)) return;
		Cast cast = CASTS.get(p);
		long now = p.serverLevel().getGameTime();
		// With no EYES entry the default of now gives 0, so nothing is sent; an expired entry is
		// clamped to 0.
		int remaining = (int) Math.max(0, EYES.getOrDefault(p, now) - now);
		// A new observer receives the remaining eye glow of the tracked player.
		if (remaining > 0) PacketDistributor.sendToPlayer(observer,
				new Visual(p.getId(), cast != null && cast.channel, cast == null ? p.getEyePosition()
						: cast.end, remaining));
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			CASTS.remove(p);
			SHOTS.remove(p);
			EYES.remove(p);
			BLOCKED.remove(p);
		}
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer p)) return;
		Cast cast = CASTS.get(p);
		if (cast == null) return;
		long now = p.serverLevel().getGameTime();
		// A heartbeat older than HEARTBEAT_TIMEOUT (25 ticks) ends the cast even if no release
		// input arrives.
		if (!allowed(p) || cast.world != p.level()
				|| now - cast.heartbeat > RayTiming.HEARTBEAT_TIMEOUT) {
			CASTS.remove(p);
			if (cast.channel) visual(p, false, cast.end, RayTiming.EYE_TICKS);
			return;
		}
		// Until HOLD_TICKS have passed the press can still become a tap, so no beam is fired yet.
		if (now - cast.start < RayTiming.HOLD_TICKS) return;

		Vec3 start = origin(p);
		Vec3 end = start.add(p.getLookAngle().scale(AmuletSettings.RAY_RANGE.get()));
		BlockHitResult wall = p.level().clip(new ClipContext(start, end,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
		// The beam is shortened to the first block it meets, so entities behind walls are out of
		// reach.
		end = wall.getLocation();
		// Finds the nearest matching entity along the clipped segment inside a box inflated by
		// 0.3. The last argument limits the search to the squared length of the segment.
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, start, end,
				new AABB(start, end).inflate(0.3), entity -> canHit(p, entity), start.distanceToSqr(end));
		if (hit != null) {
			end = hit.getLocation();
			// Damage comes every 10 player ticks, while the end point updates every tick.
			if (p.tickCount % 10 == 0) SolarDamage.hit(hit.getEntity(),
					p.damageSources().indirectMagic(null, p), AmuletSettings.RAY_BEAM_DAMAGE.get().floatValue());
		}
		// The activation sound plays only on the first channeled tick.
		if (!cast.channel)
			p.level().playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE,
					SoundSource.PLAYERS, 0.35F, 1.5F);
		cast.channel = true;
		cast.end = end;
		// Visuals go out every other tick, and each one renews the EYE_TICKS glow.
		if (p.tickCount % 2 == 0) visual(p, true, end, RayTiming.EYE_TICKS);
	}
}
