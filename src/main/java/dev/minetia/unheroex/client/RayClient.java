/*
 * Keeps the client's view of each player's solar ray and sends the local player's key state to the
 * server. accept stores each RayPower.Visual packet in a per-player Visual entry, and glow,
 * channel, handPose and end read those entries against the level's game time. tick clears
 * everything when the level changes, sends RayPower.Input on changes and as a heartbeat, and
 * prunes stale entries.
 */
package dev.minetia.unheroex.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.minetia.unheroex.CompatibilityConfig;
import dev.minetia.unheroex.EpicCompat;
import dev.minetia.unheroex.RayOrigin;
import dev.minetia.unheroex.RayPower;
import dev.minetia.unheroex.RayTiming;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "unheroex", value = Dist.CLIENT)
public final class RayClient {
    public static final KeyMapping KEY = new KeyMapping("key.unheroex.solar_ray", InputConstants.Type.KEYSYM,
            334, "key.categories.unheroex");

    private static final class Visual {
        boolean channel;
        long seen;
        long eyesUntil;
        long handUntil;
        Vec3 previous;
        Vec3 end;
    }

    private static final Map<Player, Visual> STATES = new WeakHashMap<>();
    /**
     * Held only to compare identity with mc.level, so any change of level, null included, clears
     * the cached state.
     */
    private static Object world;
    private static boolean down;
    private static int heartbeat;

    public static void accept(RayPower.Visual value) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.level.getEntity(value.entityId()) instanceof Player player)) return;
        Visual state = STATES.computeIfAbsent(player, ignored -> new Visual());
        // A player's first packet uses its own end as previous, so end has nothing to sweep from
        // and shows the new end at once.
        state.previous = state.end == null ? value.end() : state.end;
        state.end = value.end();
        state.channel = value.channel();
        state.seen = mc.level.getGameTime();
        state.handUntil = state.seen + 6L;
        state.eyesUntil = state.seen + Math.min(RayTiming.EYE_TICKS, Math.max(0, value.eyes()));
    }

    public static float glow(Player player) {
        if (!CompatibilityConfig.SOLAR_RAYS.get() || player.getUUID().equals(ModeXClient.previewPlayer)) {
            return 0.0F;
        }
        Visual state = STATES.get(player);
        return state == null ? 0.0F : RayTiming.glow((int) (state.eyesUntil - player.level().getGameTime()));
    }

    public static boolean channel(Player player) {
        Visual state = STATES.get(player);
        // A channel report lapses 6 ticks after the last packet, so the beam stops when packets
        // stop.
        return state != null && state.channel && player.level().getGameTime() - state.seen <= 6L;
    }

    public static boolean handPose(Player player) {
        Visual state = STATES.get(player);
        return channel(player) || state != null && player.level().getGameTime() < state.handUntil;
    }

    public static Vec3 end(Player player, float partial) {
        Visual state = STATES.get(player);
        if (state == null) return player.getEyePosition(partial);
        // Moves from previous to end over 2 ticks after the packet: 1 tick later with partial 0.5
        // gives (1 + 0.5) / 2 = 0.75 of the way.
        double time = Math.max(0.0F, Math.min(1.0F, (player.level().getGameTime() - state.seen + partial) / 2.0F));
        return state.previous.lerp(state.end, time);
    }

    public static Vec3 origin(Player player, float partial) {
        return RayOrigin.hand(player, partial);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (world != mc.level) {
            STATES.clear();
            world = mc.level;
            down = false;
            heartbeat = 0;
        }
        while (KEY.consumeClick()) {
            // Queued presses are discarded; only the held state is sent.
        }
        boolean held = mc.player != null && mc.screen == null && mc.player.isAlive()
                && !mc.player.isSpectator() && AmuletVisual.active(mc.player) && !EpicCompat.busy(mc.player)
                && KEY.isDown();
        // Sends on every change of held, and while held resends every 10th tick; through the
        // short-circuit, heartbeat only counts while held stays true.
        if (mc.player != null && (held != down || held && ++heartbeat >= 10)) {
            PacketDistributor.sendToServer(new RayPower.Input(held));
            heartbeat = 0;
        }
        down = held;
        if (mc.level != null) {
            // An entry lives until game time passes eyesUntil or its player is removed or
            // elsewhere; after that, channel, handPose and end treat the player as having no
            // state.
            STATES.entrySet().removeIf(entry -> entry.getKey().isRemoved()
                    || entry.getKey().level() != mc.level || entry.getValue().eyesUntil < mc.level.getGameTime());
        }
    }
}
