/*
 * Keeps amulet and Mode X state consistent across player copies, respawns, dimension changes and
 * logins. On a copy that is not a death, clone carries over the Mode X effect or, failing that, an
 * amulet form effect, and it drops flight data on every copy. respawn clears the amulet and Mode X
 * unless the player is returning from the End. Respawn, dimension change and login each schedule a
 * full resync two ticks later through PENDING, which tick consumes.
 */
package dev.minetia.unheroex;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "unheroex")
public final class TransformationLifecycle {
	private static final Map<ServerPlayer, Integer> PENDING = new WeakHashMap<>();

	@SubscribeEvent
	public static void clone(PlayerEvent.Clone event) {
		Player target = event.getEntity();
		Player source = event.getOriginal();
		// The new player is cleared first, so only the effects copied below survive.
		AmuletItem.clear(target);
		target.removeEffect(ModeX.MODE);
		if (!event.isWasDeath()) {
			MobEffectInstance mode = source.getEffect(ModeX.MODE);
			if (mode != null) {
				target.addEffect(new MobEffectInstance(mode));
			} else {
				MobEffectInstance form = source.getEffect(ModeX.AMULET_FEMALE);
				if (form == null) form = source.getEffect(ModeX.AMULET_MALE);
				if (form != null) target.addEffect(new MobEffectInstance(form));
			}
		}
		// Transient flight state is not carried over to the new player.
		target.getPersistentData().remove("unheroex_amulet_attribute_flight");
		target.getPersistentData().remove("unheroex_amulet_flight");
		target.getPersistentData().remove("unheroex_previous_fly_speed");
		// After a death, flying is turned off unless the new player may fly.
		if (event.isWasDeath() && !target.mayFly()) target.getAbilities().flying = false;
		AmuletState.forget(source);
	}

	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			// Returning from the End keeps the amulet and Mode X.
			if (!event.isEndConquered()) {
				AmuletItem.clear(p);
				p.removeEffect(ModeX.MODE);
			}
			schedule(p);
		}
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) schedule(p);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) schedule(p);
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			PENDING.remove(p);
			AmuletState.forget(p);
		}
	}

	/**
	 * Sets a 2-tick delay; scheduling again overwrites the entry. For example, a login at
	 * tickCount 0 resyncs on tick 2.
	 */
	private static void schedule(ServerPlayer p) {
		AmuletState.forget(p);
		PENDING.put(p, p.tickCount + 2);
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer p)) return;
		Integer when = PENDING.get(p);
		// Runs once, on the first tick at or after the stored tick count.
		if (when == null || p.tickCount < when) return;
		PENDING.remove(p);
		ServerTuning.sync(p);
		AmuletState.forget(p);
		AmuletState.sync(p);
		AmuletStyle.sync(p);
		ModeX.sync(p, p.hasEffect(ModeX.MODE));
		// Abilities are refreshed after all state has been synced.
		p.onUpdateAbilities();
	}
}
