/*
 * Mod entry point: the constructor attaches the item, creative tab, effect, entity and sound
 * registers to the mod event bus, registers one client and two server configs, and adds listeners
 * for payload registration and Curios setup. network binds every custom payload to its direction
 * and handler, deferring each handler to the main thread with enqueueWork. coinHands packs which
 * hands hold the coin into a two-bit mask, and Toss is the client-bound payload carrying a hands
 * value alongside an entity id and duration.
 */
package dev.minetia.unheroex;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(UnHeroeX.ID)
public final class UnHeroeX {
    public static final String ID = "unheroex";
    public static final int INTERVAL = 180;
    public static final int DURATION = 24;

    // Bit 1: main hand holds the coin, bit 2: off hand holds the coin.
    public static int coinHands(net.minecraft.world.entity.player.Player player) {
        return (player.getMainHandItem().is(COIN.get()) ? 1 : 0)
                | (player.getOffhandItem().is(COIN.get()) ? 2 : 0);
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, ID);

    /**
     * Coin stacks are capped at one item.
     */
    public static final DeferredHolder<Item, Item> COIN =
            ITEMS.register("moneda", () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> AMULET =
            ITEMS.register("amuleto", AmuletItem::new);

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, ID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("un_heroe_x", () -> CreativeModeTab.builder()
                    .title(Component.literal("UN HEROE X"))
                    .icon(() -> new ItemStack(COIN.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(COIN.get());
                        output.accept(AMULET.get());
                    })
                    .build());

    /**
     * Each DeferredRegister has to be attached to the mod bus here, during construction, or its
     * entries are never registered and every matching get() fails.
     */
    public UnHeroeX(IEventBus bus, ModContainer container) {
        ITEMS.register(bus);
        TABS.register(bus);
        ModeX.EFFECTS.register(bus);
        RayPower.ENTITIES.register(bus);
        DeathWolfSounds.SOUNDS.register(bus);
        bus.addListener(UnHeroeX::network);
        container.registerConfig(ModConfig.Type.CLIENT, CompatibilityConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, AmuletSettings.SPEC);
        // Given its own file name because AmuletSettings already takes the default server config
        // file for this mod.
        container.registerConfig(ModConfig.Type.SERVER, CreatorAccess.SPEC,
                "unheroex-creators-server.toml");

        bus.addListener(dev.minetia.unheroex.CuriosNecklaceCompat::setup);
    }

    private static void network(RegisterPayloadHandlersEvent event) {
        // Every registrar here uses the same version string "15". Handlers are invoked off the
        // main thread, so each one queues its real work with enqueueWork.
        event.registrar("15").playToClient(
                DeathWolfSignal.TYPE, DeathWolfSignal.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.DeathWolfAudioClient.accept(p)));
        event.registrar("15").playToClient(
                WolfPreview.Packet.TYPE, WolfPreview.Packet.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.WolfPreviewClient.accept(p)));
        event.registrar("15").playToClient(
                DeathWolfScene.TYPE, DeathWolfScene.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.DeathWolfClient.accept(p)));
        event.registrar("15").playToServer(
                RayPower.Input.TYPE, RayPower.Input.CODEC,
                (p, c) -> c.enqueueWork(() -> {
                    // Only a ServerPlayer sender is forwarded to RayPower.input, together with the
                    // held flag; any other sender is ignored.
                    if (c.player() instanceof net.minecraft.server.level.ServerPlayer player)
                        RayPower.input(player, p.held());
                }));
        event.registrar("15").playToClient(
                RayPower.Visual.TYPE, RayPower.Visual.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.RayClient.accept(p)));

        // One registrar is shared by the four tuning payloads: three are server-to-client, and
        // Save is the only client-to-server one.
        var settingsRegistrar = event.registrar("15");
        settingsRegistrar.playToClient(
                TuningPackets.Personal.TYPE, TuningPackets.Personal.CODEC,
                (p, c) -> c.enqueueWork(dev.minetia.unheroex.client.TuningClient::personal));
        settingsRegistrar.playToClient(
                TuningPackets.Open.TYPE, TuningPackets.Open.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.TuningClient.open(p)));
        settingsRegistrar.playToClient(
                TuningPackets.Effective.TYPE, TuningPackets.Effective.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.TuningClient.accept(p)));
        settingsRegistrar.playToServer(
                TuningPackets.Save.TYPE, TuningPackets.Save.CODEC,
                (p, c) -> c.enqueueWork(() -> {
                    // As with the ray input, the save is applied only when the sender is a
                    // ServerPlayer.
                    if (c.player() instanceof net.minecraft.server.level.ServerPlayer player)
                        ServerTuning.save(player, p);
                }));
        event.registrar("15").playToServer(
                AmuletStyle.Choice.TYPE, AmuletStyle.Choice.CODEC,
                (p, c) -> c.enqueueWork(() -> AmuletStyle.customize(c.player(), p)));
        event.registrar("15").playToClient(
                AmuletStyle.State.TYPE, AmuletStyle.State.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.AmuletStyleClient.accept(p)));
        event.registrar("15").playToClient(
                AmuletState.TYPE, AmuletState.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.AmuletVisual.accept(p)));
        event.registrar("15").playToServer(
                ModeX.ColorChoice.TYPE, ModeX.ColorChoice.CODEC,
                (p, c) -> c.enqueueWork(() -> ModeX.customize(c.player(), p.color())));
        event.registrar("15").playToClient(
                ModeX.State.TYPE, ModeX.State.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.ModeXClient.accept(p)));
        // Toggle acts as a pure signal; the payload itself is never read.
        event.registrar("15").playToServer(
                ModeX.Toggle.TYPE, ModeX.Toggle.CODEC,
                (p, c) -> c.enqueueWork(() -> ModeX.toggle(c.player())));
        event.registrar("15").playToClient(
                Toss.TYPE, Toss.CODEC,
                (p, c) -> c.enqueueWork(() -> dev.minetia.unheroex.client.CoinAnimation.accept(p)));
    }

    /**
     * Registered as client-bound only and handled by CoinAnimation.accept; entityId and duration
     * are VarInts, so small values cost one byte each.
     */
    public record Toss(int entityId, int hands, int duration) implements CustomPacketPayload {
        public static final Type<Toss> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath(ID, "toss"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Toss> CODEC =
                StreamCodec.of((buffer, value) -> {
                    buffer.writeVarInt(value.entityId());
                    // Only the low eight bits of hands are written and read back unsigned, so
                    // values 0 to 255 survive, and any coinHands mask (0 to 3) fits.
                    buffer.writeByte(value.hands());
                    buffer.writeVarInt(value.duration());
                }, buffer -> new Toss(
                        buffer.readVarInt(),
                        buffer.readUnsignedByte(),
                        buffer.readVarInt()));

        @Override
        public Type<Toss> type() {
            return TYPE;
        }
    }
}
