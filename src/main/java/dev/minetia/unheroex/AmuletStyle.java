/*
 * Keeps each player's amulet colour index and variant flag in persistent data and mirrors them to
 * clients. A Choice payload carries a requested colour and variant to customize, which validates
 * it, stores both and broadcasts a State. Login and start-tracking send the same State, and
 * cloneStyle carries the colour over to the new player entity.
 */
package dev.minetia.unheroex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "unheroex")
public final class AmuletStyle {
    private static final String COLOR = "unheroex_amulet_color";

    public static int color(Player p) {
        // Stored values outside 0..5 are clamped; a missing key reads as 0, which tint leaves
        // uncoloured.
        return Math.max(0, Math.min(5, p.getPersistentData().getInt(COLOR)));
    }

    public record Choice(int color, boolean female) implements CustomPacketPayload {
        public static final Type<Choice> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("unheroex", "amulet_style_choice"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Choice> CODEC = StreamCodec.of(
                (b, v) -> { b.writeVarInt(v.color); b.writeBoolean(v.female); },
                b -> new Choice(b.readVarInt(), b.readBoolean()));

        @Override
        public Type<Choice> type() {
            return TYPE;
        }
    }

    public record State(int entityId, int color, boolean female) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("unheroex", "amulet_style_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.entityId);
                    b.writeVarInt(v.color);
                    b.writeBoolean(v.female);
                },
                b -> new State(b.readVarInt(), b.readVarInt(), b.readBoolean()));

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    public static void customize(Player entity, Choice choice) {
        // Rejects dead or spectating players, players who neither hold nor wear the amulet, and
        // colours outside 0..5; bad colours are refused rather than clamped.
        if (!(entity instanceof ServerPlayer p) || !p.isAlive() || p.isSpectator()
                || !AmuletItem.canControl(p) || choice.color < 0 || choice.color > 5) return;
        p.getPersistentData().putInt(COLOR, choice.color);
        // setVariant stores the flag and, if powers are active, swaps the effect and resends
        // AmuletState before the style broadcast below.
        AmuletItem.setVariant(p, choice.female);
        sync(p);
    }

    private static State state(ServerPlayer p) {
        return new State(p.getId(), color(p), p.getPersistentData().getBoolean("unheroex_amulet_female"));
    }

    public static void sync(ServerPlayer p) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, state(p));
    }

    @SubscribeEvent
    public static void cloneStyle(PlayerEvent.Clone e) {
        // This handler copies only the colour, not the variant flag.
        e.getEntity().getPersistentData().putInt(COLOR, color(e.getOriginal()));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        if (e.getTarget() instanceof ServerPlayer p
                && e.getEntity() instanceof ServerPlayer observer) {
            // Only the new observer is sent this snapshot.
            PacketDistributor.sendToPlayer(observer, state(p));
        }
    }
}
