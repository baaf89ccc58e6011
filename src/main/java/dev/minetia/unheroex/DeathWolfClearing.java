/*
 * Discards hostile mobs near a player, along with projectiles whose owner is such a mob, when
 * DeathWolfEncounter marks the appearance. One test, hostile, decides both cases, so a projectile
 * is removed only when its owner would be removed too. A radius check cuts the search box down to
 * a sphere.
 */
package dev.minetia.unheroex;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;

/** Removes nearby hostiles and their projectiles; protected types are untouched. */
final class DeathWolfClearing {
    /**
     * Search radius in blocks, used both to grow the bounding box and as a true distance limit of
     * 24 × 24 = 576 squared.
     */
    static final double RADIUS = 24.0D;
    private static final TagKey<EntityType<?>> PROTECTED =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("unheroex", "death_scene_protected"));

    private DeathWolfClearing() {
    }

    private static boolean hostile(Mob mob) {
        // Named mobs, mobs with 200 or more max health and tagged types are never cleared.
        return mob instanceof Enemy && !mob.hasCustomName() && mob.getMaxHealth() < 200.0F
                && !mob.getType().is(PROTECTED);
    }

    static void clear(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        AABB box = player.getBoundingBox().inflate(RADIUS);
        // The inflated box is a cube, so the squared-distance filter drops entities in its
        // corners. Both lists are built before anything is discarded, so removing a mob cannot
        // change whether its projectile passes the owner check.
        List<Projectile> projectiles = level.getEntitiesOfClass(Projectile.class, box, projectile ->
                projectile.distanceToSqr(player) <= RADIUS * RADIUS
                        && projectile.getOwner() instanceof Mob mob && hostile(mob));
        List<Mob> hostiles = level.getEntitiesOfClass(Mob.class, box, mob ->
                mob.distanceToSqr(player) <= RADIUS * RADIUS && hostile(mob));
        // Projectiles go first. Each list comes from its own query, so an entity matched by both
        // is discarded twice at most.
        projectiles.forEach(Entity::discard);
        hostiles.forEach(Entity::discard);
    }
}
