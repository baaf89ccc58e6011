/*
 * Defines the four payloads of the tuning settings exchange and their wire codecs. The server
 * sends Open (a token, a name and a profile), Effective (an entity id with its profile) and the
 * empty Personal signal, while the client sends Save, carrying a token, raw values and a reset
 * flag. Every profile or value array crosses the wire through the shared write and read helpers,
 * so both sides must agree on PowerProfile.COUNT.
 */
package dev.minetia.unheroex;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class TuningPackets {
    /**
     * Builds a fresh Type on each call; it is called once, when Open's TYPE field is initialized.
     */
    private static CustomPacketPayload.Type<Open> openType() {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unheroex", "settings_open"));
    }

    public record Open(UUID token, String name, PowerProfile profile) implements CustomPacketPayload {
        public static final Type<Open> TYPE = openType();
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC =
                StreamCodec.of((b, v) -> {
                    b.writeUUID(v.token);
                    // Names longer than 80 characters fail to encode, and the decoder enforces the
                    // same cap, so both limits must change together.
                    b.writeUtf(v.name, 80);
                    write(b, v.profile.values());
                },
                        b -> new Open(b.readUUID(), b.readUtf(80),
                                new PowerProfile(read(b))));

        @Override public Type<Open> type() { return TYPE; }
    }

    /**
     * The decoder always yields exactly PowerProfile.COUNT values, whatever length the sender's
     * array had, and fields must be read in the same order they are written: token, values, reset.
     */
    public record Save(UUID token, double[] values, boolean reset) implements CustomPacketPayload {
        public static final Type<Save> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("unheroex", "settings_save"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Save> CODEC =
                StreamCodec.of((b, v) -> { b.writeUUID(v.token); write(b, v.values); b.writeBoolean(v.reset); },
                        b -> new Save(b.readUUID(), read(b), b.readBoolean()));

        @Override public Type<Save> type() { return TYPE; }
    }

    public record Personal() implements CustomPacketPayload {
        public static final Type<Personal> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("unheroex", "settings_personal"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Personal> CODEC =
                StreamCodec.unit(new Personal());
        @Override public Type<Personal> type() { return TYPE; }
    }

    public record Effective(int entityId, PowerProfile profile) implements CustomPacketPayload {
        public static final Type<Effective> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("unheroex", "settings_effective"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Effective> CODEC =
                StreamCodec.of((b, v) -> { b.writeVarInt(v.entityId); write(b, v.profile.values()); },
                        b -> new Effective(b.readVarInt(), new PowerProfile(read(b))));
        @Override public Type<Effective> type() { return TYPE; }
    }

    // Profiles always travel as 12 doubles.
    private static void write(RegistryFriendlyByteBuf buffer, double[] values) {
        // The array must hold at least PowerProfile.COUNT entries or indexing throws; any extra
        // entries are silently dropped from the wire.
        for (int i = 0; i < PowerProfile.COUNT; i++) buffer.writeDouble(values[i]);
    }

    private static double[] read(RegistryFriendlyByteBuf buffer) {
        double[] values = new double[PowerProfile.COUNT];
        for (int i = 0; i < values.length; i++) values[i] = buffer.readDouble();
        return values;
    }
}
