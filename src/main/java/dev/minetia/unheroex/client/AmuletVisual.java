/*
 * Tracks on the client which amulet each player shows and whether they fly with it. The local
 * player is read from its own effects and movement. Other players are read from states the server
 * sends through accept, which maintain prunes. Both methods clear the map when the client level
 * object changes, so states never carry over between worlds.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.AmuletState;
import dev.minetia.unheroex.ModeX;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Client-side amulet presence per player, from local effects and states received from the server. */
public final class AmuletVisual {
    /**
     * State received for a remote player; seen is the game tick when it arrived.
     */
    private record State(int variant, long seen, boolean flying, float speed) {}
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static Object world;

    /**
     * Sweeps once every 20 ticks; a state seen at tick 100 survives the sweep at 140 (40 ticks
     * old) and is removed at 160.
     */
    public static void maintain() {
        ClientLevel level = Minecraft.getInstance().level;
        if (world != level) { STATES.clear(); world = level; }
        if (level != null && level.getGameTime() % 20L == 0L)
            STATES.entrySet().removeIf(e -> level.getGameTime() - e.getValue().seen > 45L
                    || level.getPlayerByUUID(e.getKey()) == null);
    }

    public static void accept(AmuletState state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (world != level) { STATES.clear(); world = level; }
        if (level == null || !(level.getEntity(state.entityId()) instanceof Player player)) return;
        // A negative variant clears the entry instead of storing it.
        if (state.variant() < 0) STATES.remove(player.getUUID());
        else STATES.put(player.getUUID(), new State(state.variant(), level.getGameTime(), state.flying(), state.speed()));
    }

    /** 1 for the female amulet, 0 for the male one, -1 for none; received states expire after 45 ticks. */
    public static int variant(Player player) {
        if (player.getUUID().equals(ModeXClient.previewPlayer))
            return ModeXClient.previewAmulet ? (ModeXClient.previewFemale ? 1 : 0) : -1;
        if (player == Minecraft.getInstance().player)
            return player.hasEffect(ModeX.AMULET_FEMALE) ? 1 : player.hasEffect(ModeX.AMULET_MALE) ? 0 : -1;
        State state = STATES.get(player.getUUID());
        // Seen at tick 100, a state counts up to tick 144 and reads as -1 from 145.
        return world == player.level() && state != null && player.level().getGameTime() - state.seen < 45L
                ? state.variant : -1;
    }

    public static boolean active(Player player) { return variant(player) >= 0; }

    /** Riding, swimming and elytra flight never count as amulet flight. */
    public static boolean flying(Player player) {
        if (!active(player) || player.isPassenger() || player.isInWater() || player.isFallFlying()) return false;
        if (player == Minecraft.getInstance().player) return player.getAbilities().flying;
        State state = STATES.get(player.getUUID());
        return state != null && state.flying;
    }

    public static float speed(Player player) {
        // Remote speed skips the expiry check and is 0 when nothing was received.
        if (player == Minecraft.getInstance().player) return (float) player.getDeltaMovement().length();
        State state = STATES.get(player.getUUID());
        return state == null ? 0.0F : state.speed;
    }
}
