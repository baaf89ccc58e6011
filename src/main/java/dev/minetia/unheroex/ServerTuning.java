/*
 * Keeps tuning profiles in overworld saved data: an optional shared global profile and per-player
 * overrides. A player's profile is resolved from their override, then the global profile, then
 * config defaults. Editors with permission level 2 work through a session: open issues a random
 * token tied to the current revision and a 6000-tick expiry. save applies an edit only if the
 * token matches, the session has not expired and no other save has raised the revision since. A
 * successful save resyncs every online player.
 */
package dev.minetia.unheroex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ServerTuning extends SavedData {
	/**
	 * Target id that selects the shared profile instead of a player.
	 */
	public static final UUID GLOBAL = new UUID(0L, 0L);
	private PowerProfile global;
	private final Map<UUID, PowerProfile> players = new HashMap<>();
	private long revision;

	private record Session(UUID token, UUID target, long revision, long expires) {
	}

	/**
	 * Holds one open session per editor; calling open again replaces the token.
	 */
	private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();

	/**
	 * Uses the overworld's storage, so all dimensions share one copy; it is created empty on first
	 * use.
	 */
	private static ServerTuning data(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(
				new Factory<>(ServerTuning::new, ServerTuning::load), "unheroex_profiles");
	}

	/**
	 * Entries whose key is not a UUID, or whose profile read returns null, are skipped instead of
	 * failing the load.
	 */
	private static ServerTuning load(CompoundTag tag, HolderLookup.Provider lookup) {
		ServerTuning result = new ServerTuning();
		result.revision = tag.getLong("revision");
		if (tag.contains("global")) result.global = read(tag.getCompound("global"));
		CompoundTag entries = tag.getCompound("players");
		for (String key : entries.getAllKeys()) {
			try {
				PowerProfile profile = read(entries.getCompound(key));
				if (profile != null) result.players.put(UUID.fromString(key), profile);
			} catch (IllegalArgumentException ignored) {
			}
		}
		return result;
	}

	/**
	 * Needs every key from v0 to v(COUNT-1). A missing key, or values the PowerProfile constructor
	 * rejects, yield null.
	 */
	private static PowerProfile read(CompoundTag tag) {
		double[] values = new double[PowerProfile.COUNT];
		for (int i = 0; i < values.length; i++) {
			if (!tag.contains("v" + i)) return null;
			values[i] = tag.getDouble("v" + i);
		}
		try {
			return new PowerProfile(values);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Writes the same v0..v(COUNT-1) keys that read expects.
	 */
	private static CompoundTag write(PowerProfile profile) {
		CompoundTag tag = new CompoundTag();
		for (int i = 0; i < PowerProfile.COUNT; i++) tag.putDouble("v" + i, profile.value(i));
		return tag;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
		tag.putLong("revision", revision);
		if (global != null) tag.put("global", write(global));
		CompoundTag entries = new CompoundTag();
		players.forEach((id, profile) -> entries.put(id.toString(), write(profile)));
		tag.put("players", entries);
		return tag;
	}

	public static PowerProfile profile(ServerPlayer player) {
		return data(player.getServer()).resolve(player.getUUID());
	}

	/**
	 * With no override and no global profile, defaults are built fresh from config on each call,
	 * so config changes take effect until a profile is saved.
	 */
	private PowerProfile resolve(UUID target) {
		PowerProfile personal = players.get(target);
		return personal != null ? personal : global != null ? global : defaults();
	}

	private static PowerProfile defaults() {
		return new PowerProfile(new double[]{AmuletSettings.MAX_FLIGHT_SPEED.get(),
				AmuletSettings.KNOCKBACK.get(), AmuletSettings.RESISTANCE.get(),
				AmuletSettings.STRENGTH.get(), AmuletSettings.SPEED.get(),
				AmuletSettings.REGENERATION.get(), AmuletSettings.X_RESISTANCE.get(),
				AmuletSettings.X_STRENGTH.get(), AmuletSettings.X_SPEED.get(),
				AmuletSettings.X_JUMP.get(), AmuletSettings.X_HASTE.get(),
				AmuletSettings.X_REGENERATION.get()});
	}

	public static void sync(ServerPlayer player) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
				new TuningPackets.Effective(player.getId(), profile(player)));
	}

	public static void open(ServerPlayer editor, UUID target, String name) {
		if (!editor.hasPermissions(2)) return;
		ServerTuning settings = data(editor.getServer());
		// A fresh token per open makes a Save from an older window fail the token check.
		UUID token = UUID.randomUUID();
		SESSIONS.put(editor, new Session(token, target, settings.revision,
				editor.serverLevel().getGameTime() + 6000L));
		PacketDistributor.sendToPlayer(editor, new TuningPackets.Open(token, name,
				settings.resolve(target)));
	}

	public static void save(ServerPlayer editor, TuningPackets.Save request) {
		// The session is removed before any check, so every Save consumes it, even one that is
		// rejected.
		Session session = SESSIONS.remove(editor);
		if (!editor.hasPermissions(2) || session == null
				|| !session.token.equals(request.token())
				|| editor.serverLevel().getGameTime() > session.expires) return;
		ServerTuning settings = data(editor.getServer());
		// Another save has happened since this session was opened.
		if (settings.revision != session.revision) {
			editor.displayClientMessage(Component.literal(
					"Los ajustes cambiaron. Abre la interfaz otra vez."), false);
			return;
		}
		PowerProfile profile;
		try {
			profile = new PowerProfile(request.values());
		} catch (IllegalArgumentException invalid) {
			return;
		}
		// On the global target, reset clears the shared profile. On a player, reset removes the
		// override, so that player falls back to global or defaults.
		if (session.target.equals(GLOBAL)) settings.global = request.reset() ? null : profile;
		else if (request.reset()) settings.players.remove(session.target);
		else settings.players.put(session.target, profile);
		settings.revision++;
		settings.setDirty();
		// Every online player is resynced because a global change can alter anyone's effective
		// profile.
		for (ServerPlayer player : editor.getServer().getPlayerList().getPlayers()) {
			sync(player);
			AmuletState.forget(player);
			AmuletState.sync(player);
		}
		editor.displayClientMessage(Component.literal(request.reset()
				? "Se restablecieron los ajustes." : "Ajustes de poderes guardados."), false);
	}

	/**
	 * Unlike sync, this sends the target's profile only to the one observer.
	 */
	public static void tracking(ServerPlayer observer, ServerPlayer target) {
		PacketDistributor.sendToPlayer(observer,
				new TuningPackets.Effective(target.getId(), profile(target)));
	}
}
