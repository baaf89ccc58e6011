/*
 * Implements the amulet item and the static helpers that turn its powers on and off. Powers are
 * one of two infinite, hidden status effects, male or female, and the chosen variant is kept as a
 * boolean in the player's persistent data. Using the item does one of three things: it flips that
 * variant (when sneaking), puts the amulet into a Curios necklace slot (when that integration is
 * available), or otherwise toggles the effect directly. Each branch that reaches the end adds a
 * ten-tick cooldown and an AmuletState sync.
 */
package dev.minetia.unheroex;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class AmuletItem extends Item {
    public AmuletItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable(CuriosNecklaceCompat.available()
                ? "tooltip.unheroex.amulet.use"
                : "tooltip.unheroex.amulet.use_without_curios"));
        lines.add(Component.translatable("tooltip.unheroex.amulet.variant"));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server acts; the client still returns sidedSuccess, so the hand swing plays.
        if (player instanceof ServerPlayer serverPlayer && player.isAlive() && !player.isSpectator()) {
            boolean female = player.getPersistentData().getBoolean("unheroex_amulet_female");
            // Sneaking only flips the stored variant; setVariant swaps a running effect, and
            // AmuletStyle.sync shares the new choice.
            if (player.isShiftKeyDown()) {
                female = !female;
                setVariant(serverPlayer, female);
                AmuletStyle.sync(serverPlayer);
                player.displayClientMessage(Component.translatable(female
                        ? "message.unheroex.amulet.female" : "message.unheroex.amulet.male"), true);
            } else if (CuriosNecklaceCompat.available()) {
                // A power conflict fails the use here, before the cooldown and the AmuletState
                // sync are reached.
                if (PowerConflict.reject(serverPlayer)) return InteractionResultHolder.fail(stack);
                if (!CuriosNecklaceCompat.equip(player, stack)) {
                    player.displayClientMessage(Component.translatable("message.unheroex.necklace_full"), true);
                } else {
                    player.displayClientMessage(Component.translatable("message.unheroex.necklace_equipped"), true);
                }
            } else {
                toggle(serverPlayer);
            }
            // A failed equip into a full necklace slot still reaches this cooldown.
            player.getCooldowns().addCooldown(this, 10);
            AmuletState.sync(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public static boolean active(Player player) {
        return player.hasEffect(ModeX.AMULET_MALE) || player.hasEffect(ModeX.AMULET_FEMALE);
    }

    /**
     * Writes the flag first, then, only while powers are on, replaces the effect. It drops the
     * stored AmuletState sample so the following sync starts from a fresh one with zero speed.
     */
    public static void setVariant(ServerPlayer player, boolean female) {
        player.getPersistentData().putBoolean("unheroex_amulet_female", female);
        if (active(player)) {
            clear(player);
            apply(player, female);
            AmuletState.forget(player);
            AmuletState.sync(player);
        }
    }

    /**
     * Holding the amulet in either hand, or wearing it through Curios, counts as control.
     */
    public static boolean canControl(Player p) {
        return p.getMainHandItem().is(UnHeroeX.AMULET.get()) || p.getOffhandItem().is(UnHeroeX.AMULET.get()) || CuriosNecklaceCompat.equipped(p);
    }

    /**
     * Switches powers off when they are active. Otherwise it checks PowerConflict, removes
     * ModeX.MODE and reports that, then applies the stored variant. Clearing both effects first
     * leaves at most one variant present.
     */
    public static void toggle(ServerPlayer p) {
        boolean wasActive = active(p);
        if (!wasActive && PowerConflict.reject(p)) return;
        clear(p);
        if (!wasActive) {
            p.removeEffect(ModeX.MODE);
            ModeX.sync(p, false);
            apply(p, p.getPersistentData().getBoolean("unheroex_amulet_female"));
        }
        p.serverLevel().sendParticles(ParticleTypes.ENCHANT, p.getX(), p.getY() + 1.0, p.getZ(),
                30, 0.5, 0.8, 0.5, 0.12);
        // A pitch of 0.7 marks switching off and 1.2 switching on; a null player lets the user
        // hear it too.
        p.level().playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 0.8f, wasActive ? 0.7f : 1.2f);
        AmuletState.sync(p);
    }

    public static void clear(Player player) {
        player.removeEffect(ModeX.AMULET_MALE);
        player.removeEffect(ModeX.AMULET_FEMALE);
    }

    private static void apply(Player player, boolean female) {
        // Infinite duration, amplifier 0, not ambient, no particles and no icon, so the effect
        // lasts until clear removes it.
        player.addEffect(new MobEffectInstance(female ? ModeX.AMULET_FEMALE : ModeX.AMULET_MALE,
                MobEffectInstance.INFINITE_DURATION, 0, false, false, false));
    }
}
