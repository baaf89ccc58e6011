/*
 * Carries one Death wolf scene to a client: the target player, the dimension, the origin and focus
 * points, a yaw, an age, a scene id and a totem-rescue flag. The codec writes the fields in a
 * fixed order and reads them back in the same order. TYPE gives the payload its channel id,
 * unheroex:death_wolf_scene.
 */
package dev.minetia.unheroex;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/// Network payload describing one Death wolf scene.
public record DeathWolfScene(
        UUID target,
        ResourceLocation dimension,
        Vec3 origin,
        Vec3 focus,
        float yaw,
        int age,
        long sceneId,
        boolean totemRescue
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeathWolfScene> TYPE =
            new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("unheroex", "death_wolf_scene"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeathWolfScene> CODEC = StreamCodec.of(
            (buffer, value) -> {
                buffer.writeUUID(value.target);
                buffer.writeResourceLocation(value.dimension);
                // Each vector travels as three doubles, and the age as a VarInt.
                buffer.writeDouble(value.origin.x);
                buffer.writeDouble(value.origin.y);
                buffer.writeDouble(value.origin.z);
                buffer.writeDouble(value.focus.x);
                buffer.writeDouble(value.focus.y);
                buffer.writeDouble(value.focus.z);
                buffer.writeFloat(value.yaw);
                buffer.writeVarInt(value.age);
                buffer.writeLong(value.sceneId);
                buffer.writeBoolean(value.totemRescue);
            },
            buffer -> new DeathWolfScene(
                    buffer.readUUID(),
                    buffer.readResourceLocation(),
                    new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    buffer.readFloat(),
                    buffer.readVarInt(),
                    buffer.readLong(),
                    buffer.readBoolean()
            )
    );

    @Override
    public CustomPacketPayload.Type<DeathWolfScene> type() {
        return TYPE;
    }
}
