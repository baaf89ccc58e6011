/*
 * Registers three mob effects and runs a toggleable powered mode for server players. toggle either
 * hands the request to the amulet or adds or removes the MODE effect, then restarts the coin timer
 * and broadcasts a Toss. State payloads carry entity id, active flag and suit colour to the player
 * and every client tracking them. They are sent on toggle, login and colour change, and every 20
 * ticks while the mode is active. The per-tick handler reapplies short buffs from the server power
 * profile and keeps amulet flight markers in player persistent data, where the colour also lives.
 */
package dev.minetia.unheroex;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * MODE has no attribute modifiers of its own, so its buffs come only from buffs(). Each amulet
 * effect adds 1.0 to NeoForge's CREATIVE_FLIGHT attribute while it lasts, under its own modifier
 * id.
 */
@EventBusSubscriber(modid = "unheroex")
public final class ModeX { public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "unheroex"); public static final DeferredHolder<MobEffect, MobEffect> MODE = EFFECTS.register("modo_x", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x5545CC) {}); public static final DeferredHolder<MobEffect, MobEffect> AMULET_MALE = EFFECTS.register("amuleto_masculino", () -> new MobEffect(MobEffectCategory.NEUTRAL, 0xD72836) {}.addAttributeModifier(NeoForgeMod.CREATIVE_FLIGHT, ResourceLocation.fromNamespaceAndPath("unheroex", "amulet_male_flight"), 1.0D, AttributeModifier.Operation.ADD_VALUE)); public static final DeferredHolder<MobEffect, MobEffect> AMULET_FEMALE = EFFECTS.register("amuleto_femenino", () -> new MobEffect(MobEffectCategory.NEUTRAL, 0xD72836) {}.addAttributeModifier(NeoForgeMod.CREATIVE_FLIGHT, ResourceLocation.fromNamespaceAndPath("unheroex", "amulet_female_flight"), 1.0D, AttributeModifier.Operation.ADD_VALUE)); public static final String COLOR_KEY = "unheroex_suit_color";
    /**
     * Toggle has no fields, so StreamCodec.unit writes zero bytes and decodes to the same instance
     * every time.
     */
    public record Toggle() implements CustomPacketPayload { public static final Type<Toggle> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("unheroex","toggle_x")); public static final StreamCodec<RegistryFriendlyByteBuf,Toggle> CODEC=StreamCodec.unit(new Toggle()); public Type<Toggle> type(){return TYPE;} }

    /**
     * Clamps the stored colour to 0..5, and a missing key reads as 0; for example, a stored 9
     * yields 5 and a stored -2 yields 0.
     */
    public static int color(Player p) { return Math.max(0, Math.min(5, p.getPersistentData().getInt(COLOR_KEY))); }

    /**
     * The codec does not check the range, so a ColorChoice can carry any int until customize
     * checks it.
     */
    public record ColorChoice(int color) implements CustomPacketPayload { public static final Type<ColorChoice> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("unheroex","suit_color")); public static final StreamCodec<RegistryFriendlyByteBuf,ColorChoice> CODEC=StreamCodec.of((b,v)->b.writeVarInt(v.color()),b->new ColorChoice(b.readVarInt())); public Type<ColorChoice> type(){return TYPE;} }

    /**
     * Only a server player holding a coin can change colour, and values outside 0..5 are dropped
     * rather than clamped. The resync keeps the current active flag so that watchers only redraw
     * the colour.
     */
    public static void customize(Player entity, int color) { if (!(entity instanceof ServerPlayer p) || UnHeroeX.coinHands(p) == 0 || color < 0 || color > 5) return; p.getPersistentData().putInt(COLOR_KEY, color); sync(p, p.hasEffect(MODE)); }

    /**
     * Copies the clamped colour and the female-amulet flag to the new player on clone. Other keys
     * used here, such as the last toggle time and coin ticks, are not copied by this handler.
     */
    @SubscribeEvent public static void cloneColor(PlayerEvent.Clone event) { event.getEntity().getPersistentData().putInt(COLOR_KEY, color(event.getOriginal())); event.getEntity().getPersistentData().putBoolean("unheroex_amulet_female", event.getOriginal().getPersistentData().getBoolean("unheroex_amulet_female")); }

    /**
     * Pushes the current mode and colour on login so the joining player and its trackers start in
     * agreement.
     */
    @SubscribeEvent public static void loginColor(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer p) sync(p, p.hasEffect(MODE)); }

    /**
     * Wire order is VarInt id, boolean, VarInt colour, and the reader must consume the fields in
     * that same order.
     */
    public record State(int entityId, boolean active, int color) implements CustomPacketPayload { public static final Type<State> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("unheroex","mode_x_state")); public static final StreamCodec<RegistryFriendlyByteBuf,State> CODEC=StreamCodec.of((b,v)->{b.writeVarInt(v.entityId());b.writeBoolean(v.active());b.writeVarInt(v.color());},b->new State(b.readVarInt(),b.readBoolean(),b.readVarInt())); public Type<State> type(){return TYPE;} }

    /**
     * The colour is sent through color(), so receivers never see a value outside 0..5.
     */
    static void sync(ServerPlayer p, boolean active) { PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new State(p.getId(), active, color(p))); }

    /**
     * Dead or spectating players cannot toggle, and neither can client-side entities.
     */
    public static void toggle(Player entity) { if (!(entity instanceof ServerPlayer p) || !p.isAlive() || p.isSpectator()) return;
        // Nothing to toggle without a coin in hand or a controllable amulet.
        if (UnHeroeX.coinHands(p) == 0 && !AmuletItem.canControl(p)) return;
        // Debounces to one toggle per 10 game ticks: with a last toggle at 100, a request at 105
        // is ignored and one at 110 proceeds and stores 110. The now >= last test stops a stored
        // time ahead of the clock from blocking forever. The time is stored before the later
        // checks, so a toggle refused further down still restarts the window.
        long now = p.level().getGameTime(); CompoundTag data = p.getPersistentData(); if (data.contains("unheroex_last_toggle") && now >= data.getLong("unheroex_last_toggle") && now - data.getLong("unheroex_last_toggle") < 10) return; data.putLong("unheroex_last_toggle", now);
        // Past the guard above, having no coin means the amulet is controllable, so the amulet
        // handles the request.
        if (UnHeroeX.coinHands(p) == 0) { AmuletItem.toggle(p); return; }
        // A positive coin tick count means a toss is still running, and toggling is refused until
        // it ends.
        if (data.getInt("unheroex_coin_active_ticks") > 0) return;
        // Turning the mode off also starts a fresh toss of full DURATION when a coin is still in
        // hand, so leaving the mode costs the same wait as entering it.
        if (p.hasEffect(MODE)) { p.removeEffect(MODE); sync(p, false); int held = UnHeroeX.coinHands(p); if (held != 0) { CoinTimer.reset(p); data.putInt("unheroex_coin_active_ticks", UnHeroeX.DURATION); PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new UnHeroeX.Toss(p.getId(), held, UnHeroeX.DURATION)); } return; }
        // Activation is refused while PowerConflict reports coin and amulet together. The effect
        // lasts -1 (infinite), with amplifier 0, not ambient, no particles and a visible icon.
        // Amulet state is cleared so the two powers never overlap, and buffs are applied at once
        // instead of waiting for the next tenth tick.
        int hands = UnHeroeX.coinHands(p); if (hands==0) return; if (PowerConflict.reject(p)) return; p.addEffect(new MobEffectInstance(MODE, -1, 0, false, false, true)); AmuletItem.clear(p); sync(p,true); CoinTimer.reset(p); data.putInt("unheroex_coin_active_ticks", UnHeroeX.DURATION); PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new UnHeroeX.Toss(p.getId(), hands, UnHeroeX.DURATION)); buffs(p); }
    /**
     * Profile levels 6..11 are 1-based, and level 0 disables that buff because refresh skips
     * negative amplifiers; for example, level 3 resistance gives amplifier 2.
     */
    private static void buffs(ServerPlayer p) { PowerProfile profile = ServerTuning.profile(p); refresh(p,MobEffects.DAMAGE_RESISTANCE,profile.level(6)-1); refresh(p,MobEffects.DAMAGE_BOOST,profile.level(7)-1); refresh(p,MobEffects.MOVEMENT_SPEED,profile.level(8)-1); refresh(p,MobEffects.JUMP,profile.level(9)-1); refresh(p,MobEffects.DIG_SPEED,profile.level(10)-1); regeneration(p,profile.level(11)); }
    /**
     * The 30-tick effect is renewed every 10 ticks once it has 10 or fewer ticks left, so it never
     * lapses while active. A stronger effect from another source is left untouched.
     */
    private static void refresh(ServerPlayer p, Holder<MobEffect> effect, int amplifier) { if (amplifier < 0) return; var old = p.getEffect(effect); if (old == null || old.getAmplifier() < amplifier || (old.getAmplifier() == amplifier && old.getDuration() <= 10)) p.addEffect(new MobEffectInstance(effect, 30, amplifier, false, false)); }
    /**
     * A present unheroex_amulet_flight marker is undone: mayfly is revoked outside creative and
     * spectator, the saved fly speed is restored and both keys are removed. The
     * unheroex_amulet_attribute_flight marker records that attribute flight was running; when the
     * amulet stops, the marker is cleared and flying is halted only if nothing else still grants
     * flight. While the amulet is active, profile levels 2..5 are applied on the first tick and
     * then every 10 ticks.
     */
    private static void amuletPowers(ServerPlayer p) { if (p.getPersistentData().getBoolean("unheroex_amulet_flight")) { if (!p.isCreative() && !p.isSpectator()) p.getAbilities().mayfly = false; p.getAbilities().setFlyingSpeed(p.getPersistentData().getFloat("unheroex_previous_fly_speed")); p.getPersistentData().remove("unheroex_amulet_flight"); p.getPersistentData().remove("unheroex_previous_fly_speed"); p.onUpdateAbilities(); } if (!AmuletItem.active(p)) { boolean ended = p.getPersistentData().getBoolean("unheroex_amulet_attribute_flight"); if (ended) p.getPersistentData().remove("unheroex_amulet_attribute_flight"); if (ended && !p.mayFly() && p.getAbilities().flying) { p.getAbilities().flying = false; p.onUpdateAbilities(); } return; } boolean starting = !p.getPersistentData().getBoolean("unheroex_amulet_attribute_flight"); if (starting) p.getPersistentData().putBoolean("unheroex_amulet_attribute_flight", true); if (!starting && p.tickCount % 10 != 0) return; PowerProfile profile = ServerTuning.profile(p); refresh(p, MobEffects.DAMAGE_RESISTANCE, profile.level(2) - 1); refresh(p, MobEffects.DAMAGE_BOOST, profile.level(3) - 1); refresh(p, MobEffects.MOVEMENT_SPEED, profile.level(4) - 1); regeneration(p, profile.level(5)); }
    /**
     * level is 1-based, so level 2 gives amplifier 1. The 120-tick effect is renewed only within
     * its last 20 ticks, which avoids resetting its healing interval on every refresh.
     */
    private static void regeneration(ServerPlayer p, int level) { if (level <= 0) return; var old = p.getEffect(MobEffects.REGENERATION); int amplifier = level - 1; if (old == null || old.getAmplifier() < amplifier || (old.getAmplifier() == amplifier && old.getDuration() <= 20)) p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, amplifier, false, false)); }
    /**
     * Amulet handling runs every tick for every server player, whether or not the mode is on.
     * Death or spectator mode ends the mode, buffs are refreshed every 10 ticks, and a State
     * resend every 20 ticks updates clients that began tracking late.
     */
    @SubscribeEvent public static void tick(PlayerTickEvent.Post event) { if (!(event.getEntity() instanceof ServerPlayer p)) return; amuletPowers(p); if (!p.hasEffect(MODE)) return; if (!p.isAlive() || p.isSpectator()) { p.removeEffect(MODE); sync(p, false); return; } if (p.tickCount % 10 == 0) buffs(p); if (p.tickCount % 20 == 0) sync(p, true); } }
