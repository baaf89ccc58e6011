/*
 * Carries one Death wolf cue to a client: the target, the dimension, an origin, a corrupted flag
 * and a cue code. The codec writes and reads the fields in the same order. TYPE gives the payload
 * its channel id, unheroex:death_signal.
 */
package dev.minetia.unheroex;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/// Network payload carrying one Death wolf cue: state, warning or appearance.
public record DeathWolfSignal(
        UUID target,
        ResourceLocation dimension,
        Vec3 origin,
        boolean corrupted,
        int cue
) implements CustomPacketPayload {
    /**
     * Codes carried in the cue field.
     */
    public static final int STATE = 0;
    public static final int WARNING = 1;
    public static final int APPEARANCE = 2;

    public static final CustomPacketPayload.Type<DeathWolfSignal> TYPE =
            new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("unheroex", "death_signal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeathWolfSignal> CODEC = StreamCodec.of(
            (buffer, value) -> {
                buffer.writeUUID(value.target);
                buffer.writeResourceLocation(value.dimension);
                buffer.writeDouble(value.origin.x);
                buffer.writeDouble(value.origin.y);
                buffer.writeDouble(value.origin.z);
                buffer.writeBoolean(value.corrupted);
                // The cue travels as one byte and is read unsigned, so only values 0–255 survive
                // the round trip; the three cue constants fit.
                buffer.writeByte(value.cue);
            },
            buffer -> new DeathWolfSignal(
                    buffer.readUUID(),
                    buffer.readResourceLocation(),
                    new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    buffer.readBoolean(),
                    buffer.readUnsignedByte()
            )
    );

    @Override
    public CustomPacketPayload.Type<DeathWolfSignal> type() {
        return TYPE;
    }
}
