/*
 * Plays sounds for death wolf signals and forwards the local player's corruption flag to
 * DeathWolfClient. A STATE cue only stores the target and the flag. Every other accepted cue must
 * match the current dimension. A WARNING cue plays a UI sound only when the local player is the
 * target. Any other in-range cue plays a positional sound within 48 blocks and ends the player's
 * own pending warning. The stored state is reapplied every client tick, so a STATE that arrives
 * before the local player exists still takes effect; logout resets all of it.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.DeathWolfSignal;
import dev.minetia.unheroex.DeathWolfSounds;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid="unheroex", value=Dist.CLIENT)
public final class DeathWolfAudioClient {
	/**
	 * Holds the warning sound now playing, so it can be stopped when it is replaced, on an own
	 * appearance, or at logout.
	 */
	private static SimpleSoundInstance warning;
	/**
	 * These two fields hold the latest reported target and its corruption flag; they reach
	 * DeathWolfClient only when the target is the local player.
	 */
	private static UUID pendingTarget;
	private static boolean pendingCorruption;

	private DeathWolfAudioClient() {
	}

	public static void accept(DeathWolfSignal payload) {
		Minecraft mc = Minecraft.getInstance();
		// Rejects unknown cues and origins with NaN or infinite coordinates, which make lengthSqr
		// non-finite.
		if (payload.cue() < DeathWolfSignal.STATE || payload.cue() > DeathWolfSignal.APPEARANCE
				|| !Double.isFinite(payload.origin().lengthSqr()))
			return;
		// STATE skips the level and dimension checks, so it can be stored even before a level is
		// loaded.
		if (payload.cue() == DeathWolfSignal.STATE) {
			pendingTarget = payload.target();
			pendingCorruption = payload.corrupted();
			applyState();
			return;
		}
		if (mc.level == null || mc.player == null
				|| !mc.level.dimension().location().equals(payload.dimension()))
			return;
		// A cue aimed at the local player also refreshes the stored corruption state.
		boolean own = payload.target().equals(mc.player.getUUID());
		if (own) {
			pendingTarget = payload.target();
			pendingCorruption = payload.corrupted();
			applyState();
		}
		if (payload.cue() == DeathWolfSignal.WARNING) {
			if (!own)
				return;
			if (warning != null) mc.getSoundManager().stop(warning);
			warning = SimpleSoundInstance.forUI(DeathWolfSounds.WARNING.get(), 1F, 1F);
			mc.getSoundManager().play(warning);
		} else if (payload.origin().distanceToSqr(mc.player.position()) <= 48D * 48D) {
			if (own && warning != null) {
				mc.getSoundManager().stop(warning);
				warning = null;
			}
			Vec3 origin = payload.origin();
			mc.level.playLocalSound(
					origin.x, origin.y, origin.z,
					DeathWolfSounds.APPEARANCE.get(),
					SoundSource.AMBIENT, 1F, 1F, false);
		}
	}

	/**
	 * When the target is someone else, the earlier flag is left in place rather than cleared.
	 */
	private static void applyState() {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player != null && player.getUUID().equals(pendingTarget))
			DeathWolfClient.corruption(pendingCorruption);
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		applyState();
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		if (warning != null)
			Minecraft.getInstance().getSoundManager().stop(warning);
		warning = null;
		pendingTarget = null;
		pendingCorruption = false;
		// Clears the corruption flag directly, since applyState would not touch it once
		// pendingTarget is null.
		DeathWolfClient.corruption(false);
	}
}
