// Stand-in for NeoForge's NetworkRegistry: every payload is encoded with its registered codec into a real buffer
// and decoded again before the handler on the other side runs.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Console;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                               IPayloadHandler<?> handler, boolean toClient, String version) {}

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toClient, String version) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Duplicate payload " + type.id());
        // The version is only stored and is never compared between client and server, whereas
        // NeoForge checks payload versions when a connection is set up.
        PAYLOADS.put(type.id(), new Registration(type, codec, handler, toClient, version));
    }

    public static Map<ResourceLocation, Registration> payloads() { return PAYLOADS; }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(CustomPacketPayload payload, boolean toClient) {
        Registration registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient != toClient)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (toClient ? "to the client" : "to the server"));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec;
        codec.encode(buffer, payload);
        CustomPacketPayload decoded = codec.decode(buffer);
        if (buffer.readableBytes() != 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static void handle(CustomPacketPayload payload, Player player, java.util.function.Consumer<Runnable> mainThread) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) PAYLOADS.get(payload.type().id()).handler;
        handler.handle(payload, new IPayloadContext() {
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> future = new CompletableFuture<>();
                mainThread.accept(() -> { task.run(); future.complete(null); });
                return future;
            }
            public Player player() { return player; }
        });
    }

    /** A record's components, or an object's fields when it has no text of its own; arrays element by element. */
    public static String describe(Object value) {
        if (value == null) return "null";
        Class<?> type = value.getClass();
        if (type.isArray()) {
            java.util.List<String> items = new java.util.ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) items.add(describe(java.lang.reflect.Array.get(value, i)));
            return items.toString();
        }
        try {
            if (type.isRecord()) {
                java.util.List<String> parts = new java.util.ArrayList<>();
                for (var c : type.getRecordComponents()) {
                    c.getAccessor().setAccessible(true);
                    parts.add(c.getName() + "=" + describe(c.getAccessor().invoke(value)));
                }
                return type.getSimpleName() + "[" + String.join(", ", parts) + "]";
            }
            if (type.getMethod("toString").getDeclaringClass() == Object.class) {
                java.util.List<String> parts = new java.util.ArrayList<>();
                for (var f : type.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    parts.add(f.getName() + "=" + describe(f.get(value)));
                }
                return type.getSimpleName() + "{" + String.join(", ", parts) + "}";
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return value.toString();
    }

    /** Prints the packet; the game's one client receives it at its next tick. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(payload, true);
        Console.print("-> " + player.getScoreboardName() + ": " + describe(decoded));
        if (player.getServer().getPlayerList().hasClient(player) && Minecraft.getInstance().isConnected()) {
            Minecraft client = Minecraft.getInstance();
            client.execute(() -> handle(decoded, client.player, Runnable::run));
        }
    }

    /** From the client's player to the server, handled at the start of the server's next tick. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = MinecraftServer.current();
        if (client.player == null || server == null) throw new IllegalStateException("Not connected to a server");
        CustomPacketPayload decoded = roundTrip(payload, false);
        ServerPlayer sender = server.getPlayerList().getPlayer(client.player.getUUID());
        Console.print("<- " + client.player.getScoreboardName() + ": " + describe(decoded));
        server.execute(() -> {
            if (sender != null && !sender.isRemoved()) handle(decoded, sender, Runnable::run);
        });
    }
}
