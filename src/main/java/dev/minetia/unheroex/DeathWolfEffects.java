/*
 * Handles totem blessings in two ways. The static weaken trims regeneration and fire resistance
 * from any corrupted grant. Each instance tracks the blessings granted during one rescue
 * encounter: DeathWolfEncounter calls record as grants land, replaced whenever an effect is added,
 * and capture once the scene reaches its catch tick. After capture, record and capture do nothing.
 * The tracked types are regeneration, absorption and fire resistance.
 */
package dev.minetia.unheroex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** Weakens totem blessings and removes the rescue grants once the scene reaches its capture point. */
final class DeathWolfEffects {
    static MobEffectInstance weaken(MobEffectInstance effect) {
        Holder<MobEffect> type = effect.getEffect();
        if (!type.equals(MobEffects.REGENERATION) && !type.equals(MobEffects.FIRE_RESISTANCE)) {
            return effect;
        }
        return new MobEffectInstance(type, Math.min(effect.getDuration(), DeathWolfEffectPolicy.WEAK_EFFECT_TICKS),
                0, effect.isAmbient(), effect.isVisible(), effect.showIcon());
    }

    private record Grant(MobEffectInstance instance, DeathWolfEffectPolicy.Stamp stamp) {
    }

    /**
     * At most one grant per effect type. A later record of the same type overwrites the earlier
     * one.
     */
    private final Map<Holder<MobEffect>, Grant> grants = new HashMap<>();
    private boolean finished;

    void record(ServerPlayer player, MobEffectInstance effect, boolean applied) {
        // The identity check makes sure the instance passed in is the very one now active on the
        // player, not one that was merged or rejected.
        if (finished || !applied || player.getEffect(effect.getEffect()) != effect) return;
        Holder<MobEffect> type = effect.getEffect();
        if (!type.equals(MobEffects.REGENERATION) && !type.equals(MobEffects.ABSORPTION)
                && !type.equals(MobEffects.FIRE_RESISTANCE)) {
            return;
        }
        grants.put(type, new Grant(effect, stamp(effect)));
    }

    void replaced(MobEffectInstance incoming) {
        if (incoming != null) grants.remove(incoming.getEffect());
    }

    void capture(ServerPlayer player, long elapsed) {
        if (finished) return;
        // Set before the loop so that a second capture, or any later record, returns at once.
        finished = true;
        // The loop reads from a copy, so changes to grants while effects are being removed cannot
        // disturb it.
        Map<Holder<MobEffect>, Grant> snapshot = Map.copyOf(grants);
        try {
            snapshot.forEach((type, grant) -> {
                MobEffectInstance current = player.getEffect(type);
                // The grant must still be the tracked entry, the active instance must be the same
                // object, and its stamp must match the original as aged by the elapsed ticks.
                if (grants.get(type) == grant && current == grant.instance
                        && DeathWolfEffectPolicy.unchanged(grant.stamp, stamp(current), elapsed)) {
                    // Only grants left untouched since the totem applied them are removed.
                    player.removeEffect(type);
                }
            });
        } finally {
            // Cleared in finally, so no grant outlives capture even if a removal throws.
            grants.clear();
        }
    }

    private static DeathWolfEffectPolicy.Stamp stamp(MobEffectInstance effect) {
        return effect == null ? null : new DeathWolfEffectPolicy.Stamp(effect.getDuration(),
                effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon());
    }
}
