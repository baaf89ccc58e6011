// Stand-in for Minecraft's ProjectileUtil: entity hits along a segment, computed from the entities' boxes.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity in the box whose bounding box the segment crosses, within the given squared distance. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        return hit(shooter, start, end, box, filter, maxDistanceSqr, 0.0);
    }

    private static EntityHitResult hit(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr, double margin) {
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            AABB bounds = entity.getBoundingBox().inflate(margin);
            Vec3 hit = bounds.contains(start) ? start : bounds.clip(start, end).orElse(null);
            if (hit == null) continue;
            double distance = start.distanceToSqr(hit);
            if (distance < best) {
                best = distance;
                result = new EntityHitResult(entity, hit);
            }
        }
        return result;
    }

    /** Blocks first, then entities up to the block hit, along this tick's motion; a projectile's targets count 0.3 wider. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Vec3 start = projectile.position();
        Vec3 end = start.add(motion);
        HitResult blocks = projectile.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (blocks.getType() != HitResult.Type.MISS) end = blocks.getLocation();
        EntityHitResult entity = hit(projectile, start, end,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter, Double.MAX_VALUE, 0.3);
        return entity != null ? entity : blocks;
    }
}
