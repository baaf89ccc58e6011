/*
 * Counts server ticks while a player holds the coin. Once the configured interval has passed and
 * the player is idle, it broadcasts a Toss packet to the player and to everyone tracking them. All
 * state lives in the player's persistent NBT: TIMER holds the elapsed ticks, HANDS the last hand
 * combination, ACTIVE the ticks left in the current toss, and SECONDS the interval. reset clears
 * only TIMER and HANDS. The login handler also clears ACTIVE, and the clone handler carries the
 * interval over to the new player entity.
 */
package dev.minetia.unheroex;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "unheroex")
public final class CoinTimer {
    private static final String TIMER = "unheroex_coin_ticks";
    private static final String HANDS = "unheroex_coin_hands";
    private static final String ACTIVE = "unheroex_coin_active_ticks";
    public static final String SECONDS = "unheroex_coin_interval_seconds";

    /**
     * A missing key reads as 0, so that value, and any other value outside 1 to 86400, falls back
     * to 9.
     */
    public static int intervalSeconds(Player player) {
        int restored = player.getPersistentData().getInt(SECONDS);
        return restored >= 1 && restored <= 86400 ? restored : 9;
    }

    public static void reset(Player player) {
        player.getPersistentData().remove(TIMER);
        player.getPersistentData().remove(HANDS);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        int hands = UnHeroeX.coinHands(player);
        // Players with no coin in hand and no leftover keys return here, so idle players cause no
        // NBT writes.
        if (hands == 0 && !data.contains(TIMER) && !data.contains(HANDS) && !data.contains(ACTIVE)) return;
        // ACTIVE drops by one each tick without going below 0, and the key is removed instead of
        // being stored as 0.
        int active = Math.max(0, data.getInt(ACTIVE) - 1);
        if (active > 0) data.putInt(ACTIVE, active);
        else if (data.contains(ACTIVE)) data.remove(ACTIVE);
        // Death, spectator mode or empty hands clear every countdown key, including any toss still
        // in progress.
        if (!player.isAlive() || player.isSpectator() || hands == 0) {
            reset(player);
            data.remove(ACTIVE);
            return;
        }
        // Switching which hands hold the coin restarts the countdown.
        if (data.getInt(HANDS) != hands) {
            reset(player);
            // A missing HANDS reads as 0 and hands is nonzero at this point, so the first tick of
            // holding the coin always starts a fresh count.
            data.putInt(HANDS, hands);
        }
        // The interval is converted from seconds to ticks at 20 per second, so the default of 9
        // gives 180. elapsed is capped at that value and stays there while the player is busy.
        int interval = intervalSeconds(player) * 20;
        int elapsed = Math.min(interval, data.getInt(TIMER) + 1);
        data.putInt(TIMER, elapsed);
        // A full counter still waits while a toss is running, an item is in use, the arm is
        // swinging, a container other than the inventory is open, or EpicCompat reports the player
        // as busy.
        if (elapsed < interval || active > 0 || player.isUsingItem() || player.swinging
                || player.containerMenu != player.inventoryMenu || EpicCompat.busy(player)) return;
        data.putInt(TIMER, 0);
        // The toss length is min(DURATION, interval). With a 1-second interval of 20 ticks, for
        // example, the toss never outlasts the interval, and the packet carries the same length.
        data.putInt(ACTIVE, Math.min(UnHeroeX.DURATION, interval));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new UnHeroeX.Toss(player.getId(), hands, Math.min(UnHeroeX.DURATION, interval)));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Login clears the counter, hands and toss left in saved data, so counting restarts from
        // zero on every join.
        reset(event.getEntity());
        event.getEntity().getPersistentData().remove(ACTIVE);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Only the interval is copied from the original entity, passed through intervalSeconds so
        // that an out-of-range value becomes 9. The counter on the new entity is then cleared.
        event.getEntity().getPersistentData().putInt(SECONDS, intervalSeconds(event.getOriginal()));
        reset(event.getEntity());
    }
}
