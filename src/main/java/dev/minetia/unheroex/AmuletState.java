/*
 * Reports each amulet wearer's variant, flight state and flight speed to the player and to
 * everyone tracking them. PREVIOUS holds a per-player Sample: sync measures speed from the last
 * recorded position and sends a packet only when StateSyncPolicy allows, judged against what was
 * last sent. tick drives sync every other tick, or at once when the variant or flying changes, and
 * tracking gives new observers an immediate snapshot.
 */
package dev.minetia.unheroex;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "unheroex")
public record AmuletState(int entityId, int variant, boolean flying, float speed)
        implements CustomPacketPayload {
    /**
     * Weak keys let a sample go once nothing else holds that ServerPlayer.
     */
    private static final Map<ServerPlayer, Sample> PREVIOUS = new WeakHashMap<>();

    public static final Type<AmuletState> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("unheroex", "amulet_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AmuletState> CODEC = StreamCodec.of(
            (b, v) -> {
                b.writeVarInt(v.entityId);
                // The variant goes out as one byte, and readByte is signed, so -1 survives the
                // round trip.
                b.writeByte(v.variant);
                b.writeBoolean(v.flying);
                b.writeFloat(v.speed);
            },
            b -> new AmuletState(b.readVarInt(), b.readByte(), b.readBoolean(), b.readFloat()));

    @Override
    public Type<AmuletState> type() {
        return TYPE;
    }

    public static void forget(Player p) {
        PREVIOUS.remove(p);
    }

    public static void sync(ServerPlayer p) {
        // Variant codes are 1 for female, 0 for male, and -1 when neither effect is present.
        int variant = p.hasEffect(ModeX.AMULET_FEMALE) ? 1 : p.hasEffect(ModeX.AMULET_MALE) ? 0 : -1;
        var previous = PREVIOUS.computeIfAbsent(p, key -> new Sample());
        // Speed is distance over elapsed ticks (at least one tick): 1.0 block over 2 ticks gives
        // 0.5, which is then capped by the flight limit.
        int elapsed = Math.max(1, p.tickCount - previous.tick);
        float speed = previous.position == null ? 0.0f
                : (float) Math.min(ServerTuning.profile(p).flight(), p.position().subtract(previous.position).length() / elapsed);
        boolean flying = p.getAbilities().flying;
        if (!flying) {
            speed = 0.0f;
        }
        // Position and tick update on every call, whether or not a packet is sent, so the next
        // speed covers only the latest interval.
        previous.position = p.position();
        previous.tick = p.tickCount;
        if (StateSyncPolicy.shouldSend(variant, flying, speed, previous.variant,
                previous.flying, previous.speed, p.tickCount - previous.sentTick)) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    p, new AmuletState(p.getId(), variant, flying, speed));
            previous.variant = variant;
            previous.flying = flying;
            previous.speed = speed;
            previous.sentTick = p.tickCount;
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer p
                && (AmuletItem.active(p) || PREVIOUS.containsKey(p))) {
            var previous = PREVIOUS.get(p);
            int variant = p.hasEffect(ModeX.AMULET_FEMALE) ? 1
                    : p.hasEffect(ModeX.AMULET_MALE) ? 0 : -1;
            // On odd ticks, an unchanged variant and flying state skip the call, which halves the
            // sampling rate.
            if (p.tickCount % 2 != 0 && previous != null && previous.variant == variant && previous.flying == p.getAbilities().flying) {
                return;
            }
            sync(p);
            // Once powers are off, the entry is dropped after this last sync, so the player stops
            // being processed.
            if (!AmuletItem.active(p)) {
                PREVIOUS.remove(p);
            }
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer p
                && event.getEntity() instanceof ServerPlayer observer) {
            ServerTuning.tracking(observer, p);
            int variant = p.hasEffect(ModeX.AMULET_FEMALE) ? 1
                    : p.hasEffect(ModeX.AMULET_MALE) ? 0 : -1;
            // Speed is sent as zero because no sample covers this observer yet.
            PacketDistributor.sendToPlayer(observer, new AmuletState(
                    p.getId(), variant, p.getAbilities().flying, 0.0f));
        }
    }

    private static final class Sample {
        Vec3 position;
        int tick;
        int sentTick;
        /**
         * -2 matches no real variant code, so a fresh sample never looks unchanged.
         */
        int variant = -2;
        boolean flying;
        float speed;
    }
}
