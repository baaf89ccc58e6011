/*
 * Detects a player who carries the coin together with the amulet, either in the inventory or where
 * CuriosNecklaceCompat reports it equipped. When mode activation is attempted, it refuses it and
 * gives throttled feedback: an action-bar message, spark particles and a sound.
 */
package dev.minetia.unheroex;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * TICK_KEY holds the game time of the last feedback shown, not of the last rejection.
 */
public final class PowerConflict { private static final String TICK_KEY = "unheroex_conflict_tick";

    /**
     * Scans every slot of the player's Inventory container, which covers armour and offhand as
     * well as the main grid.
     */
    public static boolean carries(Player p, Item item) { for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(item)) return true; return false; }

    /**
     * Returns true on every conflicting call, but gives feedback at most once per 10 ticks; with
     * the last feedback at 200, a call at 205 is silently rejected. A stored time ahead of the
     * clock also allows feedback.
     */
    public static boolean reject(ServerPlayer p) { if (!conflicts(p)) return false; long now = p.serverLevel().getGameTime(); var data = p.getPersistentData(); long last = data.getLong(TICK_KEY); if (!data.contains(TICK_KEY) || now < last || now - last >= 10) { data.putLong(TICK_KEY, now); p.displayClientMessage(Component.translatable("message.unheroex.power_conflict").withStyle(ChatFormatting.LIGHT_PURPLE), true); p.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1, p.getZ(), 28, 0.35, 0.6, 0.35, 0.12); p.level().playSound(null, p.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.18F, 1.8F); } return true; }

    /**
     * The coin is required, and either amulet source completes the conflict.
     */
    public static boolean conflicts(Player p) { return carries(p, UnHeroeX.COIN.get()) && (carries(p, UnHeroeX.AMULET.get()) || CuriosNecklaceCompat.equipped(p)); }
}
