/*
 * Gives extra knockback when a player with an active amulet lands a direct hit. After damage is
 * applied, the target is pushed away from the attacker by the tuned knockback strength.
 */
package dev.minetia.unheroex;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "unheroex")
public final class AmuletCombat {
    @SubscribeEvent
    public static void punch(LivingDamageEvent.Post event) {
        // The direct entity must be the player, so projectile hits get no push, and neither do
        // hits whose final damage is zero or less.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || !AmuletItem.active(player) || event.getSource().getDirectEntity() != player
                || event.getNewDamage() <= 0) {
            return;
        }

        var target = event.getEntity();
        var direction = target.position().subtract(player.position());
        // If both entities stand almost on the same spot, the offset can't be normalised, so the
        // attacker's look direction is used instead.
        if (direction.lengthSqr() < 1.0E-4) {
            direction = player.getLookAngle();
        }
        direction = direction.normalize();
        double knockback = ServerTuning.profile(player).knockback();
        if (knockback <= 0.0) {
            return;
        }
        // knockback pushes opposite to the x/z it is given, so negating the offset sends the
        // target away; hurtMarked makes the new motion reach clients.
        target.knockback(knockback, -direction.x, -direction.z);
        target.hurtMarked = true;
    }
}
