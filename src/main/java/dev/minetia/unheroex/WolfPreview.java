/*
 * Keeps at most one wolf preview per player on the server and mirrors it to clients through
 * Packet. The /unheroex lobo command runs show, which places or updates a State in ACTIVE under
 * the player's UUID and sends it with age 0 to the player and to everyone tracking them. Ages are
 * measured against the overworld game time saved in State.start. tick resends the age every 40
 * ticks and ends the preview when it expires, leaves its dimension or falls out of range, and
 * tracking brings late watchers up to date. stop removes the entry and broadcasts age -1; logout
 * and dimension changes also reach it, while shutdown only clears the map.
 */
package dev.minetia.unheroex;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Temporary wolf preview placed a few blocks in front of the player. It
 * expires after {@link #LIFETIME} ticks.
 */
@EventBusSubscriber(modid = "unheroex")
public final class WolfPreview {
    /**
     * 6000 ticks, which is five minutes at the normal 20 ticks per second; tick stops a preview
     * once its age reaches this, and tracking sends nothing at or beyond it.
     */
    public static final int LIFETIME = 20 * 60 * 5;
    /**
     * Holds one entry per owner UUID: show writes it, stop removes it, tick and tracking read it,
     * and shutdown empties it without telling clients.
     */
    private static final Map<UUID, State> ACTIVE = new LinkedHashMap<>();
    /**
     * Maps each command word to the animation id that is stored in State and sent to clients.
     * Map.of fixes no iteration order, so the order in which the subcommands are registered is
     * unspecified.
     */
    private static final Map<String, String> CLIPS = Map.of(
            "reposo", "idle",
            "caminar", "walk",
            "amenaza", "threat",
            "parpadear", "blink",
            "hablar", "talk",
            "atrapar", "capture",
            "demo", "demo");

    private WolfPreview() {}

    /**
     * start is the overworld game time of the last show call, so the age counts on one clock
     * whatever dimension the owner is in.
     */
    private record State(ResourceLocation dimension, Vec3 origin, float yaw,
            String animation, boolean weapons, long start) {
        /**
         * The caller supplies age: 0 from show, the elapsed ticks from tick and tracking, and -1
         * from stop.
         */
        Packet packet(ServerPlayer owner, int age) {
            return new Packet(owner.getUUID(), dimension, origin, yaw, animation, weapons, age);
        }
    }

    /**
     * Preview state sent to clients. An age of -1 tells them to remove the
     * owner's preview.
     */
    public record Packet(UUID owner, ResourceLocation dimension, Vec3 origin,
            float yaw, String animation, boolean weapons, int age) implements CustomPacketPayload {
        public static final Type<Packet> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "unheroex", "wolf_preview"));
        /**
         * The write order and the read order must match field for field, so a change to one side
         * needs the same change to the other. The animation string is capped at 16 characters on
         * both ends, and every id in CLIPS fits. Age is sent as a VarInt, so -1 survives the round
         * trip.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Packet> CODEC =
                StreamCodec.of((buf, value) -> {
                    buf.writeUUID(value.owner);
                    buf.writeResourceLocation(value.dimension);
                    buf.writeDouble(value.origin.x);
                    buf.writeDouble(value.origin.y);
                    buf.writeDouble(value.origin.z);
                    buf.writeFloat(value.yaw);
                    buf.writeUtf(value.animation, 16);
                    buf.writeBoolean(value.weapons);
                    buf.writeVarInt(value.age);
                }, buf -> new Packet(buf.readUUID(), buf.readResourceLocation(),
                        new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                        buf.readFloat(), buf.readUtf(16), buf.readBoolean(), buf.readVarInt()));

        @Override
        public Type<Packet> type() {
            return TYPE;
        }
    }

    /**
     * Only players may use the command, and only with operator level or
     * creator access.
     */
    private static boolean allowed(CommandSourceStack source) {
        // The command tree guards itself with this check through requires, and show runs it again.
        return source.getEntity() instanceof ServerPlayer
                && (source.hasPermission(Commands.LEVEL_GAMEMASTERS)
                || CreatorAccess.allowed(source));
    }

    /**
     * Registers /unheroex lobo; the Spanish clip names map to the client
     * animation ids in {@link #CLIPS}.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // A bare lobo only prints the usage line. ver places a fresh idle preview with weapons
        // shown and always picks a new position.
        var branch = Commands.literal("lobo")
                .requires(WolfPreview::allowed)
                .executes(c -> {
                    c.getSource().getPlayerOrException().sendSystemMessage(Component.literal(
                            "Lobo · ver / animacion reposo|caminar|amenaza|parpadear|hablar|atrapar|demo / armas si|no / ocultar. Vista temporal de cinco minutos."));
                    return 1;
                })
                .then(Commands.literal("ver").executes(c -> show(c.getSource(), "idle", true, true)))
                .then(Commands.literal("ocultar").executes(c -> {
                    stop(c.getSource().getPlayerOrException());
                    return 1;
                }));
        var animation = Commands.literal("animacion");
        // Each clip keeps the old position, yaw and weapon choice while a preview is still nearby.
        // Otherwise it places a new preview with weapons shown.
        for (var clip : CLIPS.entrySet()) {
            animation.then(Commands.literal(clip.getKey())
                    .executes(c -> show(c.getSource(), clip.getValue(), true, false)));
        }
        branch.then(animation);
        // armas passes a null animation, so show keeps the current clip (or idle when there is no
        // preview) and applies the requested weapon flag.
        branch.then(Commands.literal("armas")
                .then(Commands.literal("si").executes(c -> show(c.getSource(), null, true, false)))
                .then(Commands.literal("no").executes(c -> show(c.getSource(), null, false, false))));
        event.getDispatcher().register(Commands.literal("unheroex").then(branch));
    }

    private static int show(CommandSourceStack source, String animation,
            boolean weapons, boolean replace) throws CommandSyntaxException {
        // show is the shared entry for every subcommand; a refusal returns 0 and sends no message.
        if (!allowed(source)) return 0;
        ServerPlayer player = source.getPlayerOrException();
        State old = ACTIVE.get(player.getUUID());
        ResourceLocation dimension = player.level().dimension().location();
        // An old preview in another dimension, or more than 64 blocks away (squared distance over
        // 4096), counts as absent, so this call places a new one instead of editing it.
        if (old != null && (!old.dimension.equals(dimension)
                || old.origin.distanceToSqr(player.position()) > 64 * 64)) {
            old = null;
        }
        Vec3 origin;
        float yaw;
        // Yaw 0 faces +Z, so the offset (-sin, cos) times 4 lands four blocks ahead: yaw 0 gives
        // z+4, and yaw 90 gives x-4.
        if (replace || old == null) {
            yaw = player.getYRot();
            double radians = Math.toRadians(yaw);
            origin = player.position().add(-Math.sin(radians) * 4, 0, Math.cos(radians) * 4);
            // An unloaded target chunk aborts before the raycast and leaves any existing preview
            // untouched.
            if (!player.level().hasChunkAt(BlockPos.containing(origin))) {
                player.sendSystemMessage(Component.literal("Acércate a una zona cargada para colocar la vista del lobo."));
                return 0;
            }
            // Casts from 3 blocks above to 8 below against block colliders, ignoring fluids, to
            // find the ground under the target.
            BlockHitResult hit = player.level().clip(new ClipContext(origin.add(0, 3, 0),
                    origin.add(0, -8, 0), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // On a hit the preview sits 0.015 above the surface. On a miss it keeps the player's
            // own height.
            if (hit.getType() != HitResult.Type.MISS) {
                origin = new Vec3(origin.x, hit.getLocation().y + 0.015, origin.z);
            }
        } else {
            origin = old.origin;
            yaw = old.yaw;
        }
        /*
         * Changing only the animation of an existing preview keeps its weapon
         * choice; otherwise the requested one applies.
         */
        boolean actualWeapons = animation == null ? weapons
                : old != null && !replace ? old.weapons : weapons;
        String selected = animation == null
                ? (old == null ? "idle" : old.animation) : animation;
        // Every call restarts the clock, so changing only the clip or the weapons also grants a
        // full new lifetime.
        State state = new State(dimension, origin, yaw, selected, actualWeapons,
                player.getServer().overworld().getGameTime());
        ACTIVE.put(player.getUUID(), state);
        // tick never sends age 0, so this is the only packet at that age.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, state.packet(player, 0));
        player.sendSystemMessage(Component.literal("Vista del lobo: " + selected
                + " · hoces " + (actualWeapons ? "visibles" : "ocultas")
                + ". /unheroex lobo ocultar para retirarla."));
        return 1;
    }

    private static void stop(ServerPlayer player) {
        State old = ACTIVE.remove(player.getUUID());
        // The removal goes to all players, not only to trackers, so every client that received the
        // preview drops it. Nothing is sent when there was no preview.
        if (old != null) PacketDistributor.sendToAllPlayers(old.packet(player, -1));
    }

    /**
     * Stops the preview once it expires, the owner leaves its dimension or
     * moves more than 64 blocks away. Otherwise the current age is resent every
     * 40 ticks so clients stay in sync with the server clock.
     */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State state = ACTIVE.get(player.getUUID());
        if (state == null) return;
        // A negative age also ends the preview, because it falls outside the 0 to LIFETIME range.
        long age = player.getServer().overworld().getGameTime() - state.start;
        if (age < 0 || age >= LIFETIME
                || !state.dimension.equals(player.level().dimension().location())
                || state.origin.distanceToSqr(player.position()) > 64 * 64) {
            stop(player);
        } else if (age > 0 && age % 40 == 0) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, state.packet(player, (int) age));
        }
    }

    /**
     * Players who start tracking the owner later get the current state with
     * its server-side age.
     */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer owner)
                || !(event.getEntity() instanceof ServerPlayer observer)) return;
        State state = ACTIVE.get(owner.getUUID());
        if (state == null) return;
        // Uses the same overworld clock as tick. The int cast cannot overflow, because the packet
        // is sent only when the age is below LIFETIME.
        long age = owner.getServer().overworld().getGameTime() - state.start;
        if (age >= 0 && age < LIFETIME) {
            PacketDistributor.sendToPlayer(observer, state.packet(owner, (int) age));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Broadcasting the removal keeps other clients from holding a preview for a player who has
        // left.
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Stops at once instead of waiting for the dimension check in tick.
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    /** Drops every preview when the server stops. */
    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // No removal packets are sent here.
        ACTIVE.clear();
    }
}
